/*
 * Base for settings that hold numbered descriptions as one map from integer key to text, which
 * subclasses load through rawMap and store through save(map). Each change reads the whole map,
 * alters one entry and writes the whole map back. The public mutators are synchronized on the
 * instance so that these read-modify-write steps do not interleave.
 */
package com.bravelix.contentflow.settings;

import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixMap;

public abstract class AbstractStringSettingsManager {

  protected abstract BravelixMap<Integer, String> rawMap();

  protected abstract void save(BravelixMap<Integer, String> map);

  /**
   * Synchronized, like delete and save, so two concurrent changes cannot pick the same key or drop
   * each other's entry.
   */
  public synchronized Integer add(String description) {
    Integer key = nextAvailableKey();
    save(key, description);
    return key;
  }

  protected Integer nextAvailableKey() {
    // New keys go one past the highest key, and keys freed by deletion are not reused: keys {1, 2,
    // 5} give 6, and an empty map gives 1.
    Integer lastKey = rawMap().sortedKeys().last();
    return lastKey == null ? 1 : lastKey + 1;
  }

  public synchronized void delete(Integer key) {
    BravelixMap<Integer, String> map = rawMap();
    map.remove(key);
    save(map);
  }

  public synchronized void save(Integer key, String description) {
    BravelixMap<Integer, String> map = rawMap();
    map.put(key, description);
    save(map);
  }

  /**
   * Replaces the whole stored map with exactly the given settings, so any key missing from the
   * list is dropped.
   */
  protected void save(BravelixList<StringSetting> stringSettings) {
    save(AbstractStringSettingsManager.convertToRawMap(stringSettings));
  }

  public StringSetting getStringSetting(Integer key) {
    return getStringSettings().get(key);
  }

  public BravelixMap<Integer, StringSetting> getStringSettings() {
    BravelixMap<Integer, StringSetting> settings = new BravelixMap<Integer, StringSetting>();
    BravelixMap<Integer, String> rawMap = rawMap();
    // Builds one StringSetting per stored key, visiting keys in sorted order.
    for (Integer key : rawMap.sortedKeys())
      settings.put(key, new StringSetting(key, rawMap.get(key)));
    return settings;
  }

  protected static BravelixMap<Integer, String> convertToRawMap(BravelixList<StringSetting> stringSettings) {
    BravelixMap<Integer, String> map = new BravelixMap<Integer, String>();
    for (StringSetting stringSetting : stringSettings)
      map.put(stringSetting.getKey(), stringSetting.getDescription());
    return map;
  }
}
