/*
 * Stand-in for the NetRexx runtime's node of an indexed Rexx value: only the leaf that Toc.java
 * reads and sets.
 */
package netrexx.lang;

public class RexxNode {
public Rexx leaf;

RexxNode(Rexx leaf){this.leaf=leaf;}
}
