/*
 * Stand-in for the NetRexx runtime's console output: only the say that Toc.java calls.
 */
package netrexx.lang;

public class RexxIO {
public static void Say(Object line){System.out.println(line);}
}
