/*
 * Declares a class whose only constructor takes an int maximum.
 */
package model;

public class RetryPolicy {
	public RetryPolicy(int maximo) {

	}
}
