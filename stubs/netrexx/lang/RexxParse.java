/*
 * Stand-in for the NetRexx runtime's template parsing, with only the codes that Toc.java's
 * templates use:
 *   0            end of the template
 *   1            the end of the string, as a pattern
 *   2,n,c1..cn   a literal pattern of n chars
 *   10,1,i       the piece before the pattern just matched goes to vars[i], blanks kept
 * A pattern that is not found matches at the end of the string.
 */
package netrexx.lang;

public class RexxParse {
public static void parse(Rexx source,char[] template,Rexx[] vars){
  String s=Rexx.toString(source);
  int from=0,pieceStart=0,pieceEnd=0;
  for (int i=0;template[i]!=0;){
    if (template[i]==10){vars[template[i+2]]=Rexx.toRexx(s.substring(pieceStart,pieceEnd));i+=2+template[i+1];continue;}
    pieceStart=from;
    if (template[i]==1){pieceEnd=from=s.length();i++;continue;}
    String pattern=new String(template,i+2,template[i+1]);
    pieceEnd=s.indexOf(pattern,from);
    if (pieceEnd<0){pieceEnd=from=s.length();}else{from=pieceEnd+pattern.length();}
    i+=2+template[i+1];
    }
  }
}
