/*
 * Stand-in for the NetRexx runtime's Rexx string class, which no registry serves. It holds only
 * the members that Toc.java calls, written from those calls.
 */
package netrexx.lang;

import java.math.BigDecimal;
import java.util.HashMap;

public class Rexx {
private final String value;
private HashMap<String,RexxNode> nodes;

private Rexx(String s){value=s;}
public Rexx(int i){this(Integer.toString(i));}
public Rexx(char c){this(String.valueOf(c));}

public static Rexx toRexx(String s){return s==null?null:new Rexx(s);}
public static String toString(Rexx r){return r==null?null:r.value;}
public String toString(){return value;}

public int toint(){return new BigDecimal(value.trim()).intValueExact();}

public Rexx changestr(Rexx needle,Rexx replacement){return new Rexx(value.replace(needle.value,replacement.value));}

/**
 * Indexed value: a node is made on first access, and its leaf reads as this variable's value
 * until it is set.
 */
public RexxNode getnode(Rexx index){
  if (nodes==null){nodes=new HashMap<String,RexxNode>();}
  RexxNode n=nodes.get(index.value);
  if (n==null){n=new RexxNode(new Rexx(value));nodes.put(index.value,n);}
  return n;
  }

// The number this string stands for, blanks around it allowed, or null when it is not one.
private BigDecimal number(){
  try {return new BigDecimal(value.trim());}
  catch (NumberFormatException ex){return null;}
  }
// Whole numbers come out plain ("5", never "5.0"), since they serve as indexes.
private static Rexx of(BigDecimal d){
  return new Rexx(d.stripTrailingZeros().toPlainString());
  }

public Rexx OpAdd(Object set,Rexx r){return of(number().add(r.number()));}
public Rexx OpSub(Object set,Rexx r){return of(number().subtract(r.number()));}
public Rexx OpMult(Object set,Rexx r){return of(number().multiply(r.number()));}
public Rexx OpDivI(Object set,Rexx r){return of(number().divideToIntegralValue(r.number()));}
public Rexx OpMinus(Object set){return of(number().negate());}
public Rexx OpCc(Object set,Rexx r){return new Rexx(value+r.value);}

/**
 * Numeric when both sides are numbers; otherwise the strings without their leading and trailing
 * blanks, the shorter one padded with blanks.
 */
private int compare(Rexx r){
  BigDecimal a=number(),b=r.number();
  if (a!=null && b!=null){return a.compareTo(b);}
  String x=value.trim(),y=r.value.trim();
  for (int i=0;i<Math.max(x.length(),y.length());i++){
    char cx=i<x.length()?x.charAt(i):' ',cy=i<y.length()?y.charAt(i):' ';
    if (cx!=cy){return cx-cy;}
    }
  return 0;
  }

public boolean OpEq(Object set,Rexx r){return compare(r)==0;}
public boolean OpNotEq(Object set,Rexx r){return compare(r)!=0;}
public boolean OpGt(Object set,Rexx r){return compare(r)>0;}
public boolean OpLt(Object set,Rexx r){return compare(r)<0;}
public boolean OpGtEq(Object set,Rexx r){return compare(r)>=0;}
public boolean OpLtEq(Object set,Rexx r){return compare(r)<=0;}
}
