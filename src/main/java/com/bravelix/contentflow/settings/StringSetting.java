/*
 * Pairs an integer key with a description; equality and ordering look only at the key, so two
 * settings with the same key and different descriptions compare equal.
 */
package com.bravelix.contentflow.settings;

public class StringSetting implements Comparable {
  protected Integer key;
  protected String description;

  protected StringSetting() {
  }

  public StringSetting(Integer key, String description) {
    this.key = key;
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public Integer getKey() {
    return key;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof StringSetting && getKey().equals(((StringSetting) other).getKey());
  }

  @Override
  public int compareTo(Object other) {
    // Any object that is not a StringSetting sorts after this one.
    if (!(other instanceof StringSetting))
      return -1;
    return getKey().compareTo(((StringSetting) other).getKey());
  }

}
