/*
 * The stand-in program: serves, on this machine only, what the console talks to and can't be had here.
 */
package standin;

public class Main {
	public static void main(String[] args) throws Exception {
	}
}
