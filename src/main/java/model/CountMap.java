/*
 * Looks up integer counts in a map and treats missing keys as zero.
 */
package model;

import java.util.Map;

public class CountMap {
	private Map<Integer, Integer> counts;

	public CountMap(Map<Integer, Integer> counts) {
		this.counts = counts;
	}

	public int countOf(Integer letter) {
		// A missing key and a key mapped to null both yield 0. For example, countOf(5) on an empty
		// map returns 0.
		return counts.get(letter) != null ? counts.get(letter) : 0;
	}
}
