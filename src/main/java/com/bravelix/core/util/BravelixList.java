package com.bravelix.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.StringJoiner;

/**
 * An ArrayList with null-safe access to its ends and neighbours.
 */
public class BravelixList<E> extends ArrayList<E> {

	public BravelixList() {
	}

	public BravelixList(int initialCapacity) {
		super(initialCapacity);
	}

	public BravelixList(E[] array) {
		super(Arrays.asList(array));
	}

	public BravelixList(Collection<? extends E> collection) {
		super(collection);
	}

	/**
	 * The element following x; null when x is last or absent.
	 */
	public E after(E x) {
		int index = indexOf(x);
		return index >= 0 && index + 1 < size() ? get(index + 1) : null;
	}

	/**
	 * The element preceding x; null when x is first or absent.
	 */
	public E before(E x) {
		int index = indexOf(x);
		return index > 0 ? get(index - 1) : null;
	}

	/**
	 * The first element, or null when empty.
	 */
	public E first() {
		return isEmpty() ? null : get(0);
	}

	/**
	 * The last element, or null when empty.
	 */
	public E last() {
		return isEmpty() ? null : get(size() - 1);
	}

	/**
	 * The elements as text, separated by separator.
	 */
	public String join(String separator) {
		StringJoiner joiner = new StringJoiner(separator);
		for (E element : this) {
			joiner.add(String.valueOf(element));
		}
		return joiner.toString();
	}
}
