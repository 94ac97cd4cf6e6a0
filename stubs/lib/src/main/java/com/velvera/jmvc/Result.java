/* Stand-in for the missing com.velvera.jmvc library: the result a commander's Future delivers (written from the callers). */
package com.velvera.jmvc;

/**
 * Base of the results that MVC commands produce.
 */
public class Result {
}
