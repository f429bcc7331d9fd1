/*
 * Shows a collapsible table of contents in an applet, read at startup from a text file beside the
 * applet code, where each line gives a level, a title and optionally a url and a target frame.
 * init fills the shared stems t (one entry per topic) and dt (topic per visible row), sizes an
 * off-screen image, and then builds the header panel and the canvas, whose constructors copy
 * fields from this applet and so must run after those fields are set. Clicks on the canvas toggle
 * branches or open a topic's url through the applet context, and header buttons expand or collapse
 * everything. Both redraw rows into the off-screen image, which update copies to the screen
 * shifted by the scroll offsets held in xo and yo.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

/**
 * Applet holding the topic data and display settings read in init, and listening to both
 * scrollbars.
 */
public class Toc extends Applet implements AdjustmentListener  {
/**
 * Keeps the scroll offsets, xo for the horizontal bar and yo for the vertical one; the canvas
 * reads both to map mouse positions to rows and to shift the off-screen image when it repaints.
 */
public  void adjustmentValueChanged(AdjustmentEvent evt){
    Adjustable a;
    a=evt.getAdjustable();
    if ((a.getOrientation())==Adjustable.HORIZONTAL){xo=a.getValue();}
    else {yo=a.getValue();}
     canvas.repaint();
    }
/**
 * Shared Rexx constants; the one-character ones are the markers written into and tested against t,
 * and YES is the canvas's flag for a pending selection box.
 */
private static final Rexx ZERO=new Rexx(0);
private static final Rexx ONE=new Rexx(1);
private static final Rexx TWO=new Rexx(2);
private static final Rexx THREE=new Rexx(3);
private static final Rexx FIVE=new Rexx(5);
private static final Rexx TWENTY=new Rexx(20);
private static final Rexx PLUS=new Rexx('+');
private static final Rexx MINUS=new Rexx('-');
private static final Rexx LEAF=new Rexx('.');
private static final Rexx DISPLAYED=new Rexx('d');
private static final Rexx YES=new Rexx('y');
private static final Rexx NEWLINE=new Rexx('\n');

protected AppletContext ac;
/**
 * Margin is the indent in pixels per topic level; xo and yo are the current scroll offsets, set
 * from the scrollbars and reset to zero by the header's + and - buttons.
 */
protected int Margin=10,xo=0,yo=0;
protected Scrollbar vsb,hsb;
// t[n,1]: 'd' when shown, t[n,2]: '+', '-' or '.' (no children), t[n,3]: level, t[n,4]: title, t[n,5]: url, t[n,6]: target frame
protected Rexx t=Rexx.toRexx("UnKnown");
// dt[row]: index of the topic shown on that row
protected Rexx dt=Rexx.toRexx("UnKnown");
/**
 * TopicCount is the number of topics read from the file; dcount is the number of shown rows after
 * loading, which the canvas copies, so later changes are made to the canvas's own copy.
 */
protected int TopicCount=0,dcount=0; 
protected String ContentFrameId="";



 protected Color bg,fg;
 protected Graphics gm; 
 /**
  * memImage is the off-screen picture of all rows, drawn through gm; its size is fixed in init
  * from the widest row and the topic count.
  */
 protected Image memImage;
 protected int maxWidth=0,maxLength;
 protected Font f;
 
 protected FontMetrics fm;
 /**
  * Row height in pixels: the font height, raised to the icon height when the font is smaller, so
  * row n has its baseline at n*step.
  */
 protected int step=0;

 

protected TocCanvas canvas;
protected TocPanel header;

/**
 * pi and mi are the plus and minus icons, pmWidth by pmLength pixels, drawn once in init; fs holds
 * the parsed font style.
 */
protected Image pi,mi;
protected int pmLength=11,pmWidth=11,fs;

protected Cursor default_cursor;
protected Cursor hand_cursor=new Cursor(Cursor.HAND_CURSOR);
protected Cursor wait_cursor=new Cursor(Cursor.WAIT_CURSOR);

protected Rexx TocTitle;
protected Rexx Aboutstr;
protected int tclicked=1;

/**
 * Builds icons, font, topic data, colours, strings and components in that order; the parameters
 * read are font, tocfile, ContentFrameId, background, foreground, Title and About.
 */
public  void init(){
   Rexx fontstr = null;
   Rexx fontstyle = null;
   Rexx fontsize = null;
   int rred = 0;
   int rgreen = 0;
   int rblue = 0;

  ac=getAppletContext();
  // Both icons get a white square, a black border and a horizontal bar through the centre, 3
  // pixels each side; with pmWidth 11 the centre is 5, so the bar runs from 2 to 8. Only the plus
  // icon also gets the vertical bar.
  pi=createImage(pmWidth,pmLength);mi=createImage(pmWidth,pmLength);
  Graphics pg=pi.getGraphics();Graphics mg=mi.getGraphics();


        pg.setColor(Color.white);
        pg.fillRect(0,0,pmWidth-1,pmLength-1);
        pg.setColor(Color.black);
        pg.drawRect(0,0,pmWidth-1,pmLength-1);
        pg.drawLine(pmWidth/2-3,pmLength/2,pmWidth/2+3,pmLength/2);
        pg.drawLine(pmWidth/2,pmLength/2-3,pmWidth/2,pmLength/2+3);
        mg.setColor(Color.white);
        mg.fillRect(0,0,pmWidth-1,pmLength-1);
        mg.setColor(Color.black);
        mg.drawRect(0,0,pmWidth-1,pmLength-1);
        mg.drawLine(pmWidth/2-3,pmLength/2,pmWidth/2+3,pmLength/2);
  f=getFont();
  // The font parameter splits into a name, a style and a size; a style other than the four listed
  // keeps the style of the current font.
  Rexx fParam=Rexx.toRexx(getParameter("font"));if (fParam!=null){
                                      /* parse String from html */
                                      
                                      final char ARG_TEMPLATE[]={2,1,44,10,1,0,2,1,44,10,1,1,1,10,1,2,0};
                                      Rexx RX_ARG_TEMPLATE[]=new Rexx[3];
                                      RexxParse.parse(fParam,ARG_TEMPLATE,RX_ARG_TEMPLATE);fontstr=RX_ARG_TEMPLATE[0];fontstyle=RX_ARG_TEMPLATE[1];fontsize=RX_ARG_TEMPLATE[2];
                                      if (fontstyle.OpEq(null,Rexx.toRexx("PLAIN"))) {fs=Font.PLAIN;}
                                      else if (fontstyle.OpEq(null,Rexx.toRexx("BOLD"))){fs=Font.BOLD;}
                                      else if (fontstyle.OpEq(null,Rexx.toRexx("ITALIC"))){fs=Font.ITALIC;}
                                      else if (fontstyle.OpEq(null,Rexx.toRexx("BOLD+ITALIC"))){fs=Font.BOLD+Font.ITALIC;}
                                      else{ fs=f.getStyle();}
                                      setFont(new Font(Rexx.toString(fontstr),fs,fontsize.toint()));
                                      };
 // Metrics are taken after setFont so that step and the title widths measured below follow the
 // font parameter.
 f=getFont();fm=getFontMetrics(f);step=fm.getHeight();
 if (step<pmLength ) {step=pmLength;}
 Rexx instr=null;Rexx rl=null,leveli= Rexx.toRexx("UnKnown"),t1=Rexx.toRexx("UnKnown"),srci=Rexx.toRexx("UnKnown"),dsti=Rexx.toRexx("UnKnown");
 // Without a tocfile parameter there is nothing to show, so a message is printed and the program
 // exits; a read failure below does the same.
 Rexx tfp=Rexx.toRexx(getParameter("tocfile")); if (tfp==null){RexxIO.Say("No Toc File Specified");System.exit(0);return;}
 int count=0,dcount2=0;
 try{
     // The file name is resolved against the applet's code base, so a relative name is read from
     // beside the applet classes.
     URL url=new URL(getCodeBase(),Rexx.toString(tfp));
     InputStreamReader is=new InputStreamReader(url.openStream());
     // The reader, and with it the URL's stream, is closed when reading ends or fails.
     try (BufferedReader instream=new BufferedReader(is)){
              count=0;dcount2=0;
              // count numbers accepted topics from 1, and dcount2 counts the level-1 topics, which
              // are the only ones shown at first and fill dt in file order.
              while ( (instr=Rexx.toRexx(instream.readLine()))!=null) 
              {
               /* parse level, title, source and target from the line */
               
               final char ARG_TEMPLATE[]={2,1,34,10,1,0,2,1,34,10,1,1,2,1,34,10,1,2,2,1,34,10,1,3,2,1,34,10,1,2,2,1,34,10,1,4,0};
               Rexx RX_ARG_TEMPLATE[]=new Rexx[5];
               RexxParse.parse(instr,ARG_TEMPLATE,RX_ARG_TEMPLATE);leveli=RX_ARG_TEMPLATE[0];t1=RX_ARG_TEMPLATE[1];srci=RX_ARG_TEMPLATE[3];dsti=RX_ARG_TEMPLATE[4];
               
               // A line with an empty level or title is skipped without taking a number, so
               // skipped lines leave no gaps in t.
               if (leveli.OpEq(null,Rexx.toRexx("")) | t1.OpEq(null,Rexx.toRexx(""))){}else{count=count+ 1;
                
                        if (leveli.OpEq(null,ONE)){
                                t.getnode(new Rexx(count)).leaf.getnode(new Rexx((byte) 1)).leaf=DISPLAYED;dcount2 = dcount2 + 1;
                                dt.getnode(new Rexx(dcount2)).leaf=new Rexx(count);
                                };
                        // Each topic's marker is decided when the next topic is read: a deeper
                        // next level makes the previous topic a '+' branch, anything else makes it
                        // a '.' leaf. For levels 1, 2, 2, 1 the markers become '+', '.', '.' and,
                        // after the loop, '.'.
                        if (leveli.OpGt(null,t.getnode(new Rexx(count - 1)).leaf.getnode(new Rexx((byte) 3)).leaf)){
                                t.getnode(new Rexx(count - 1)).leaf.getnode(new Rexx((byte) 2)).leaf=PLUS;}
                                 else {t.getnode(new Rexx(count - 1)).leaf.getnode(new Rexx((byte) 2)).leaf=LEAF;};
                        t.getnode(new Rexx(count)).leaf.getnode(new Rexx((byte) 3)).leaf=leveli;
                        // Titles may carry &quot; for a double quote.
                        t.getnode(new Rexx(count)).leaf.getnode(new Rexx((byte) 4)).leaf=t1.changestr(Rexx.toRexx("&quot;"),Rexx.toRexx("\""));
                        // Empty url or target fields stay unset and so read as "UnKnown", which
                        // mousePressed tests to skip opening a page or to fall back to
                        // ContentFrameId.
                        if (!srci.OpEq(null,Rexx.toRexx(""))){t.getnode(new Rexx(count)).leaf.getnode(new Rexx((byte) 5)).leaf=srci;}
                        if (!dsti.OpEq(null,Rexx.toRexx(""))){t.getnode(new Rexx(count)).leaf.getnode(new Rexx((byte) 6)).leaf=dsti;}
                        // Width this row needs: title width plus 20 pixels per level plus the icon
                        // and a 5-pixel gap; a 100-pixel title at level 2 gives 100+40+11+5 = 156.
                        // The largest value sizes memImage.
                        rl = new Rexx(fm.stringWidth(Rexx.toString(t1))).OpAdd(null,(TWENTY.OpMult(null,leveli))).OpAdd(null,new Rexx(pmWidth)).OpAdd(null,FIVE);
                         if (rl.OpGt(null,new Rexx(maxWidth))){maxWidth =rl.toint();}
                         };
                 };
                // The last topic has no successor to decide its marker, so it is made a leaf.
                t.getnode(new Rexx(count)).leaf.getnode(new Rexx((byte) 2)).leaf=LEAF;

                
                         }}
               catch (IOException ex){RexxIO.Say("Problem Reading TOC File");System.exit(0);return;}
         // The totals reach the fields only after the whole file is read; the canvas copies them
         // when it is built.
         TopicCount =count;dcount =dcount2;

  // Tall enough for every topic shown at once, which the "+" button can cause, and for the last
  // row's descent below its baseline.
  maxLength=step * TopicCount + fm.getDescent();
// Topics without their own target frame open in this frame name, Content unless the ContentFrameId
// parameter gives another.
ContentFrameId=getParameter("ContentFrameId");if (ContentFrameId==null){ContentFrameId="Content";}


                 // The off-screen image must exist before the components are created, because the
                 // canvas keeps its own reference to gm.
                 memImage =createImage(maxWidth,maxLength);
                 gm=memImage.getGraphics();
                 
 // A background or foreground parameter gives three integer parts, red, green and blue, each
 // passed to the Color constructor, which throws outside 0 to 255; it also becomes the applet's
 // colour. When absent, the applet's current colour is kept in bg or fg for drawing rows.
 Rexx bgParam=Rexx.toRexx(getParameter("background")); if (bgParam==null){bg=getBackground();
 }else{

                                      /* parse String from html */
                                      
                                      final char ARG_TEMPLATE[]={2,1,44,10,1,0,2,1,44,10,1,1,1,10,1,2,0};
                                      Rexx RX_ARG_TEMPLATE[]=new Rexx[3];
                                      RexxParse.parse(bgParam,ARG_TEMPLATE,RX_ARG_TEMPLATE);rred=RX_ARG_TEMPLATE[0].toint();rgreen=RX_ARG_TEMPLATE[1].toint();rblue=RX_ARG_TEMPLATE[2].toint();
                                      bg=new Color(rred,rgreen,rblue);setBackground(bg);};
 Rexx fgParam=Rexx.toRexx(getParameter("foreground")); if (fgParam==null){fg=getForeground();
 }else{

                                      /* parse String from html */
                                      
                                      final char ARG_TEMPLATE[]={2,1,44,10,1,0,2,1,44,10,1,1,1,10,1,2,0};
                                      Rexx RX_ARG_TEMPLATE[]=new Rexx[3];
                                      RexxParse.parse(fgParam,ARG_TEMPLATE,RX_ARG_TEMPLATE);rred=RX_ARG_TEMPLATE[0].toint();rgreen=RX_ARG_TEMPLATE[1].toint();rblue=RX_ARG_TEMPLATE[2].toint();
                                      fg=new Color (rred,rgreen,rblue);setForeground(fg);};
                                      
 // The header title defaults to TABLE OF CONTENTS; as in topic titles, &quot; stands for a double
 // quote.
 TocTitle=Rexx.toRexx(getParameter("Title"));if (TocTitle==null){TocTitle=Rexx.toRexx("TABLE OF CONTENTS");
 }else{TocTitle=TocTitle.changestr(Rexx.toRexx("&quot;"),Rexx.toRexx("\""));};
       
 default_cursor=getCursor();
 
 // The About text may use &lf; for a line break and &quot; for a double quote; it is shown above
 // the version block in the about window.
 Aboutstr=Rexx.toRexx(getParameter("About"));
                                      if (Aboutstr==null){Aboutstr=Rexx.toRexx("");}else{
                                            Aboutstr=Aboutstr.changestr(Rexx.toRexx("&lf;"),Rexx.toRexx("\n"));
                                            Aboutstr=Aboutstr.changestr(Rexx.toRexx("&quot;"),Rexx.toRexx("\""));
                                           };

  
                setLayout(new BorderLayout());
                
                
                // The header is three rows tall so its buttons, placed one and a half rows down,
                // fit below the title drawn on the first baseline.
                header=new TocPanel(this);header.setLayout(null);header.setSize(getSize().width,3*step);add(header,"North");
                // Created after every field it copies (t, dt, fm, step, gm, colours, cursors and
                // counts) is set; built earlier it would copy unset values.
                canvas=new TocCanvas(this); add(canvas,"Center");
                vsb=new Scrollbar(Scrollbar.VERTICAL);add(vsb,"East");
                vsb.addAdjustmentListener(this);
                // One arrow click on the vertical bar scrolls one row; the ranges of both bars are
                // set later, in the canvas's update.
                vsb.setUnitIncrement(step);
                hsb=new Scrollbar(Scrollbar.HORIZONTAL);add(hsb,"South");
                hsb.addAdjustmentListener(this);

}
/**
 * Closes an open about window when the applet stops and clears the reference, so a later request
 * builds a new one.
 */
public void stop(){
if (header.AboutBox!=null) 
                    {header.AboutBox.dispose();header.AboutBox=null;}
}

/**
 * Draws the shown rows into the shared off-screen image and handles clicks and hover over them. It
 * works on the same t and dt stems as the applet, while its scalar fields are copies taken at
 * construction; dcount and tclicked are its own and are also set directly by the header buttons.
 */
static class TocCanvas  extends Canvas  implements MouseListener,MouseMotionListener  {
private final Toc owner;
protected AppletContext ac;

protected int Margin;

protected Image memImage;
protected URL codeBase; 
protected Image pi,mi;
protected int pmWidth,pmLength;
protected Rexx t;
protected int TopicCount;
protected String ContentFrameId;
protected Rexx dt;
protected FontMetrics fm; 
protected int step;
protected Rexx item;
protected Rexx itemcount;

protected int dcount;
protected Rexx maxlen;
protected Graphics gm;
protected int maxWidth,maxLength;
protected Color fg,bg; 

protected Cursor default_cursor,hand_cursor,wait_cursor;
/**
 * tclicked is the first row to redraw in the next update, zero when the image is current; selected
 * is 'y' while a selection box is pending; tslec and prev_tslec are the topic numbers of the
 * current and previous selection, zero for none.
 */
protected Rexx tclicked;protected Rexx selected;
protected Rexx tslec;protected Rexx prev_tslec;
public  TocCanvas(final Toc owner){this.owner=owner;
  ac=owner.ac;
  Margin=owner.Margin;
  pi=owner.pi;mi=owner.mi;pmWidth=owner.pmWidth;
  pmLength=owner.pmLength;
  t=owner.t;
  TopicCount=owner.TopicCount;
  ContentFrameId=owner.ContentFrameId;
  dt=owner.dt;
  fm=owner.fm;
  step=owner.step;
  item=ZERO;itemcount=new Rexx(10);
  dcount=owner.dcount;
  // maxlen starts at 100, so the horizontal range is at least 100 pixels and grows to the widest
  // row drawn.
  maxlen=new Rexx(100);
  gm=owner.gm;
  maxWidth=owner.maxWidth;
  maxLength=owner.maxLength;
  fg=owner.fg;
  bg=owner.bg;
  default_cursor=owner.default_cursor;
  hand_cursor=owner.hand_cursor;
  wait_cursor=owner.wait_cursor;
  // tclicked starts at 1 so the first paint draws every row into the image.
  tclicked=ONE;
  selected=new Rexx('n');
  tslec=ZERO;
  prev_tslec=ZERO;

  // Topic urls are resolved against this code base in mousePressed.
  codeBase=owner.getCodeBase();
           addMouseListener(this);
           addMouseMotionListener(this);


        }
public  void mouseClicked(MouseEvent evt){}
public   void mouseDragged(MouseEvent evt){}
public  void mouseEntered(MouseEvent evt){}
public  void mouseExited(MouseEvent evt){}

         /**
          * Sets the hand cursor over a title or over the icon of a branch and the default cursor
          * elsewhere, using the same row and column arithmetic as mousePressed.
          */
         public  void mouseMoved(MouseEvent evt){
    Rexx item2=null,t1=null,l=null;
    // Row under the pointer, counted from 1: y plus the vertical offset, integer-divided by step,
    // plus 1; with step 16 and yo 32, y 40 gives 72 div 16 = 4, so row 5.
    item2=(new Rexx(evt.getY()).OpAdd(null,new Rexx(owner.yo))).OpDivI(null,new Rexx(step)).OpAdd(null,ONE);
    // Rows past the last shown one have no topic in dt.
    if (item2.OpGt(null,new Rexx(dcount))) {setCursor(default_cursor);}
    else{t1=dt.getnode(item2).leaf;
    // l is the left edge of the row's icon, 10 pixels per level with the default Margin.
    l=new Rexx(Margin).OpMult(null,t.getnode(t1).leaf.getnode(new Rexx((byte) 3)).leaf);
    // Titles start at l+pmWidth+5, so at level 2 the icon spans 20 to 31 and the title begins at
    // 36; past that point the hand shows only up to the end of the title text, and before it only
    // strictly inside a branch icon.
    if (new Rexx(evt.getX()).OpAdd(null,new Rexx(owner.xo)).OpGt(null,(l.OpAdd(null,new Rexx(pmWidth))).OpAdd(null,FIVE))){
               if (new Rexx(evt.getX()).OpAdd(null,new Rexx(owner.xo)).OpLt(null,((new Rexx(fm.stringWidth(Rexx.toString(t.getnode(t1).leaf.getnode(new Rexx((byte) 4)).leaf))).OpAdd(null,l)).OpAdd(null,new Rexx(pmWidth))).OpAdd(null,FIVE))){setCursor(hand_cursor);}
               else{setCursor(default_cursor);}
               }
    else {if (t.getnode(t1).leaf.getnode(new Rexx((byte) 2)).leaf.OpEq(null,LEAF)){setCursor(default_cursor);}
          else{ if ((new Rexx(evt.getX()).OpAdd(null,new Rexx(owner.xo)).OpGt(null,l))&(new Rexx(evt.getX()).OpAdd(null,new Rexx(owner.xo)).OpLt(null,l.OpAdd(null,new Rexx(pmWidth))))){setCursor(hand_cursor);}
                else{setCursor(default_cursor);}}};};}
       /**
        * A click on a title selects the topic and opens its page; a click on a branch icon expands
        * or collapses it, rebuilds dt from the row after it and asks for a redraw starting at that
        * row.
        */
       public  void mousePressed(MouseEvent evt){
   Rexx item2=null;Rexx t1=null; Rexx l=null;
  item2=(new Rexx(evt.getY()).OpAdd(null,new Rexx(owner.yo))).OpDivI(null,new Rexx(step)).OpAdd(null,ONE);
         
         if (item2.OpGt(null,new Rexx(dcount))) {}
    else{t1=dt.getnode(item2).leaf;
    l=new Rexx(Margin).OpMult(null,t.getnode(t1).leaf.getnode(new Rexx((byte) 3)).leaf);
    
    // Here the title area starts at l+pmWidth, 5 pixels earlier than the hand-cursor test in
    // mouseMoved, so a click in that gap also counts as a title click.
    if (new Rexx(evt.getX()).OpAdd(null,new Rexx(owner.xo)).OpGt(null,l.OpAdd(null,new Rexx(pmWidth)))){
              
               if (new Rexx(evt.getX()).OpAdd(null,new Rexx(owner.xo)).OpLt(null,((new Rexx(fm.stringWidth(Rexx.toString(t.getnode(t1).leaf.getnode(new Rexx((byte) 4)).leaf))).OpAdd(null,l)).OpAdd(null,new Rexx(pmWidth))).OpAdd(null,FIVE))){
                
               setCursor(wait_cursor);
                

               // The selection is recorded before any page opens, so the repaint below moves the
               // box even when the topic has no url.
               selected=YES;
                        prev_tslec=tslec;
                        tslec=t1;
                
               URL U=null;
               // An unset url reads as "UnKnown"; such a topic only gets the selection box.
               if (t.getnode(t1).leaf.getnode(new Rexx((byte) 5)).leaf.OpNotEq(null,Rexx.toRexx("UnKnown"))){
                    try{
                       String framename=null;
                        // The url is resolved against the code base and opened in the topic's own
                        // frame or, when none was given, in ContentFrameId; a malformed url is
                        // reported and the selection still stands.
                        U=new URL(codeBase, Rexx.toString(t.getnode(t1).leaf.getnode(new Rexx((byte) 5)).leaf));if (t.getnode(t1).leaf.getnode(new Rexx((byte) 6)).leaf.OpEq(null,Rexx.toRexx("UnKnown"))){framename=ContentFrameId;}
                       else {framename=Rexx.toString(t.getnode(t1).leaf.getnode(new Rexx((byte) 6)).leaf);}ac.showDocument(U,framename);
                      
                   } catch( MalformedURLException ex1)
                   {RexxIO.Say("bad url 2");}};
               repaint();
               setCursor(default_cursor);};}
     else { if (t.getnode(t1).leaf.getnode(new Rexx((byte) 2)).leaf.OpEq(null,LEAF)){}
                       else {if (new Rexx(evt.getX()).OpAdd(null,new Rexx(owner.xo)).OpLt(null,l)){}
                           else{Rexx l1=null,a=null, b=null,ttop=null;tclicked=item2;
                                          // Collapsing, with tclicked set to the clicked row so
                                          // update redraws only from there down: the topic becomes
                                          // '+', every following deeper topic is hidden, and
                                          // expanded ones among them reset to '+', so expanding
                                          // again shows only direct children. ttop ends at the
                                          // first topic not under the clicked one.
                                          if (t.getnode(t1).leaf.getnode(new Rexx((byte) 2)).leaf.OpEq(null,MINUS)){
                                               t.getnode(t1).leaf.getnode(new Rexx((byte) 2)).leaf=PLUS;
                                               // b is the next free row in dt, starting just below
                                               // the clicked row.
                                               l1=t.getnode(t1).leaf.getnode(new Rexx((byte) 3)).leaf;ttop=t1.OpAdd(null,ONE);
                                               b=item2.OpAdd(null,ONE);
                                             
                                               // hide all deeper topics below the clicked one
                                               while (l1.OpLt(null,t.getnode(ttop).leaf.getnode(new Rexx((byte) 3)).leaf)){
                                                       t.getnode(ttop).leaf.getnode(new Rexx((byte) 1)).leaf=new Rexx(' ');
                                                       if (t.getnode(ttop).leaf.getnode(new Rexx((byte) 2)).leaf.OpEq(null,MINUS)){ t.getnode(ttop).leaf.getnode(new Rexx((byte) 2)).leaf=PLUS;}
                                                       ttop=ttop.OpAdd(null,ONE);
                                                       // Stops after the last topic, leaving ttop at
                                                       // TopicCount+1.
                                                       if (ttop.OpGt(null,new Rexx(TopicCount))){break;}
                                                       }
                                               
                                               }
                                           else{
                                               // Expanding: only topics exactly one level deeper
                                               // are shown, on consecutive rows; deeper ones stay
                                               // hidden. Example: topics A1, B2, C3, D2, E1 with A
                                               // on row 1 put B on row 2 and D on row 3, and the
                                               // loop stops at E.
                                               l1=t.getnode(t1).leaf.getnode(new Rexx((byte) 3)).leaf;
                                               t.getnode(t1).leaf.getnode(new Rexx((byte) 2)).leaf=MINUS;ttop=t1.OpAdd(null,ONE);
                                               a=t.getnode(ttop).leaf.getnode(new Rexx((byte) 3)).leaf;b=item2.OpAdd(null,ONE);
                                               // show the direct children of the clicked topic
                                               while (l1.OpLt(null,a)) {if (a.OpSub(null,l1).OpEq(null,ONE)){dt.getnode(b).leaf=ttop;t.getnode(ttop).leaf.getnode(new Rexx((byte) 1)).leaf=DISPLAYED;b=b.OpAdd(null,ONE);}
                                                   ttop=ttop.OpAdd(null,ONE);
                                                   if (ttop.OpGt(null,new Rexx(TopicCount))){break;}
                                                   a=t.getnode(ttop).leaf.getnode(new Rexx((byte) 3)).leaf;}
                                                   }
                                           // renumber the remaining shown topics
                                           do{   
                                                  
                                                   // Appends each shown topic after the subtree to dt
                                                   // in order, stopping at the first topic whose level
                                                   // is unset, the one after the last; in the example
                                                   // above E lands on row 4.
                                                   if (t.getnode(ttop).leaf.getnode(new Rexx((byte) 3)).leaf.OpNotEq(null,Rexx.toRexx("UnKnown"))){} else {break;};
                                                   if (t.getnode(ttop).leaf.getnode(new Rexx((byte) 1)).leaf.OpEq(null,DISPLAYED)){dt.getnode(b).leaf=ttop;b=b.OpAdd(null,ONE);}
                                                   ttop=ttop.OpAdd(null,ONE);
                                                   }
                                           while ( true) ;
                                           // b is one past the last filled row, so dcount is b-1
                                           // (4 in the example); dt entries beyond it may keep old
                                           // values, which the row checks ignore.
                                           dcount =b.OpSub(null,ONE).toint();
                                           
                                                    RexxIO.Say(dcount);
                                           repaint();
                                }}};
         };
}
public  void mouseReleased(MouseEvent evt){}
/**
 * paint is routed to update, so both draw the same way and the screen is not cleared first.
 */
public void paint(Graphics g){
update(g);
       }

/**
 * Redraws rows into the off-screen image only when needed, then sets the scrollbar ranges and
 * copies the image to the screen at minus the scroll offsets.
 */
public void update(Graphics g){
   Rexx l=null,step_n=null;Rexx str=null,t1=null,stepl=null,stepl_o=null;
   

                // Skipped when tclicked is zero, as after scrolling, so only the image copy
                // happens.
                if (tclicked.OpNotEq(null,ZERO)) {

                           gm.setColor(bg);
                           // Clears from the clicked row's baseline down, or from the top for row
                           // 1; the clicked row keeps its title and gets its icon drawn again over
                           // the old one.
                           if (tclicked.OpEq(null,ONE)) { l=ZERO;}else {l=tclicked.OpMult(null,new Rexx(step));}
                            gm.fillRect(0,l.toint(),(maxWidth),maxLength);
                           gm.setColor(fg);
                           // Walks topic numbers from the one on the clicked row to the last,
                           // writing each shown topic onto the next row of dt; this is the order
                           // mousePressed builds, so rows keep their topics.
                           for (step_n=tclicked,t1=dt.getnode(step_n).leaf; t1.OpLtEq(null,(new Rexx(TopicCount))); t1=t1.OpAdd(null,ONE)) {
                      if (t.getnode(t1).leaf.getnode(new Rexx((byte) 1)).leaf.OpEq(null,DISPLAYED)){
                               dt.getnode(step_n).leaf=t1;
                               str=t.getnode(t1).leaf.getnode(new Rexx((byte) 4)).leaf;
                               stepl_o=new Rexx(Margin).OpMult( null,t.getnode(t1).leaf.getnode(new Rexx((byte) 3)).leaf);
                                   if (t.getnode(t1).leaf.getnode(new Rexx((byte) 2)).leaf.OpEq(null,PLUS)){
                                                 // The icon's bottom edge sits on the row's baseline,
                                                 // step_n*step; a leaf gets no icon but keeps the
                                                 // same title indent.
                                                 gm.drawImage(pi,stepl_o.toint(),step_n.OpMult(null,new Rexx(step)).OpSub(null,new Rexx(pmLength)).toint(),this);
                                   }
                             else if (t.getnode(t1).leaf.getnode(new Rexx((byte) 2)).leaf.OpEq(null,MINUS)){
                                               gm.drawImage(mi,stepl_o.toint(),step_n.OpMult(null,new Rexx(step)).OpSub(null,new Rexx(pmLength)).toint(),this);
                              }
                        // The right end of each drawn title updates maxlen, which becomes the
                        // horizontal scroll range.
                        gm.drawString(Rexx.toString(str),(stepl_o.OpAdd(null,new Rexx(pmWidth)).OpAdd(null,FIVE)).toint(),step_n.OpMult(null,new Rexx(step)).toint());
                        stepl= new Rexx(fm.stringWidth(Rexx.toString(str))).OpAdd(null,( stepl_o)).OpAdd(null,new Rexx(pmWidth)).OpAdd(null,FIVE);
                        if (maxlen.OpLt(null,stepl)) {maxlen=stepl;}
                        // The selection box runs from the previous row's baseline plus the
                        // descent, one step tall; with step 16 and descent 4, row 3 gets a box
                        // from y 36 to 52.
                        if (t1.OpEq(null,tslec)){gm.drawRect((((stepl_o.OpAdd(null,new Rexx(pmWidth))).OpAdd(null,FIVE))).toint(),(step_n.OpSub(null,ONE).OpMult(null,new Rexx(step)).OpAdd(null,new Rexx(fm.getDescent())).toint()),fm.stringWidth(Rexx.toString(str)),step);}
                        step_n=step_n.OpAdd(null,ONE);}};
                   // Reset so later paints, such as after scrolling, only copy the image.
                   tclicked=ZERO;}

               // Moves the selection box without a full redraw: finds the rows of the previous and
               // current selection among the shown rows, erases the old box in bg if that topic is
               // still shown, then draws the new one in fg.
               if (selected.OpEq(null,YES)){
                               Rexx s=null,s2=null,b1=null,stepl_2=null,pp=ZERO;
                       for (s=ONE,s2=new Rexx(dcount); s.OpLtEq(null,s2); s=s.OpAdd(null,ONE)) {if (dt.getnode(s).leaf.OpEq(null,prev_tslec)){pp=s;}
                            if (dt.getnode(s).leaf.OpEq(null,tslec)){b1=s;};}
                            if ((prev_tslec.OpNotEq(null,ZERO))&(pp.OpNotEq(null,ZERO))){
                                       gm.setColor(bg);
                                       stepl_2=new Rexx(Margin).OpMult( null,t.getnode(prev_tslec).leaf.getnode(new Rexx((byte) 3)).leaf);
                                        gm.drawRect(((((stepl_2.OpAdd(null,new Rexx(pmWidth))).OpAdd(null,FIVE))).toint()),(pp.OpSub(null,ONE).OpMult(null,new Rexx(step)).OpAdd(null,new Rexx(fm.getDescent())).toint()),(fm.stringWidth(Rexx.toString(t.getnode(prev_tslec).leaf.getnode(new Rexx((byte) 4)).leaf))),step);
                                        }
                            gm.setColor(fg);
                            stepl_2=new Rexx(Margin).OpMult( null,t.getnode(tslec).leaf.getnode(new Rexx((byte) 3)).leaf);
                            gm.drawRect(((((stepl_2.OpAdd(null,new Rexx(pmWidth))).OpAdd(null,FIVE))).toint()),(b1.OpSub(null,ONE).OpMult(null,new Rexx(step)).OpAdd(null,new Rexx(fm.getDescent())).toint()),(fm.stringWidth(Rexx.toString(t.getnode(tslec).leaf.getnode(new Rexx((byte) 4)).leaf))),step);
                            selected=new Rexx('n');
          }
          
     Rexx maxy=null,maxx=null,maxyt=null,maxxt=null;
     // Content height is one step per shown row plus the descent; content width is the widest row
     // drawn so far.
     maxyt= new Rexx(step).OpMult(null, new Rexx(dcount)).OpAdd(null,new Rexx(fm.getDescent()));maxxt= maxlen;
     Dimension dc=getSize();maxy=new Rexx(dc.height);maxx=new Rexx(dc.width);
     // When the view is larger than the content while scrolled away from zero, the range widens to
     // the view size plus the offset so the current offset stays inside it, as after collapsing a
     // scrolled tree.
     if ((maxy.OpGtEq(null,maxyt) )& (new Rexx(owner.yo).OpGt(null,ZERO))) {maxyt=(maxy.OpAdd(null,new Rexx(owner.yo)));}
     if ((maxx.OpGtEq(null,maxxt)) &(new Rexx(owner.xo).OpGt(null,ZERO))) {maxxt=(maxx.OpAdd(null,new Rexx(owner.xo)));}
     
                 // The visible amount is the canvas size, so 200 pixels of content in a 100-pixel
                 // view gives values 0 to 100, and one page click moves a full view.
                 owner.vsb.setValues(owner.yo,maxy.toint(),0,maxyt.toint());
     owner.vsb.setBlockIncrement(maxy.toint());

                 owner.hsb.setValues(owner.xo,maxx.toint(),0,maxxt.toint());
                 // Offsets are multiplied by -1, so scrolling down or right shifts the image up or
                 // left.
                 g.drawImage(owner.memImage,(new Rexx( owner.xo).OpMult(null,ONE.OpMinus(null))).toint(),(new Rexx( owner.yo).OpMult(null,ONE.OpMinus(null))).toint(),this);



}






}
/**
 * Header strip above the rows: draws a border and the title and holds three buttons, + to show
 * every topic, - to collapse to level 1, and ? to open an about window; the first two rewrite t
 * and the canvas's dt and dcount, then ask for a full redraw.
 */
static class TocPanel  extends Panel  implements ActionListener,WindowListener  {
private final Toc owner;
   protected Rexx  t;
   protected int Margin;
   protected Rexx dt;
   protected Rexx status;
   protected int pmLength,pmWidth,step;
   protected Rexx Aboutstr;
   protected Frame AboutBox;
   
public  TocPanel(final Toc owner){this.owner=owner;
  t=owner.t;
  Margin=owner.Margin;
  dt=owner.dt;
  status=PLUS;
  pmLength=owner.pmLength;
  pmWidth=owner.pmWidth;
  step=owner.step;
  Aboutstr=owner.Aboutstr;
  
 Button b1,b2,b3;
 b1=new Button("+");b2=new Button("-");b3=new Button("?");
 add(b1);add(b2);add(b3);
 // Buttons are 20 pixels wide and one row tall, at x = Margin+pmWidth+5 = 26 with the defaults and
 // then 25 pixels apart, and at y = 3*step div 2; with step 16 they span y 24 to 40 in the
 // 48-pixel header.
 b1.setBounds(new Rexx(Margin).OpAdd(null,new Rexx(pmWidth)).OpAdd(null,FIVE).toint(),((new Rexx(step).OpMult(null,THREE))).OpDivI(null,TWO).toint(),20, step);
 b2.setBounds((new Rexx(Margin).OpAdd(null,new Rexx(pmWidth)).OpAdd(null,FIVE).OpAdd(null,TWENTY).OpAdd(null,FIVE).toint()),((new Rexx(step).OpMult(null,THREE))).OpDivI(null,TWO).toint(),20, (step));
 b3.setBounds((new Rexx(Margin).OpAdd(null,new Rexx(pmWidth)).OpAdd(null,FIVE).OpAdd(null,TWENTY).OpAdd(null,FIVE).OpAdd(null,TWENTY).OpAdd(null,FIVE).toint()),((new Rexx(step).OpMult(null,THREE))).OpDivI(null,TWO).toint(),20, (step));
 b1.addActionListener(this);b2.addActionListener(this);b3.addActionListener(this);

  }

 /**
  * The actions are told apart by the button labels.
  */
 public  void actionPerformed(ActionEvent evt1){
   Rexx a=null,a1=null;
   String com=evt1.getActionCommand();
   if (Rexx.toRexx(com).OpEq(null,PLUS)){
         setCursor(owner.wait_cursor);
           // Runs up to the first topic whose level is unset, the one after the last; each topic
           // is shown on the row equal to its number and each '+' becomes '-'.
           for (a=ONE;(t.getnode(a).leaf.getnode(new Rexx((byte) 3)).leaf).OpNotEq(null,Rexx.toRexx("UnKnown")); a=a.OpAdd(null,ONE)) {
             t.getnode(a).leaf.getnode(new Rexx((byte) 1)).leaf=DISPLAYED;
          if (t.getnode(a).leaf.getnode(new Rexx((byte) 2)).leaf.OpEq(null,PLUS)){t.getnode(a).leaf.getnode(new Rexx((byte) 2)).leaf=MINUS;}
          dt.getnode(a).leaf=a;}
          // With every topic shown, the row count equals the topic count.
          owner.canvas.dcount=a.OpSub(null,ONE).toint();}
   else  if (Rexx.toRexx(com).OpEq(null,MINUS)){
   setCursor(owner.wait_cursor);
       // a walks all topics and a1 numbers rows: level-1 topics are shown and renumbered from 1,
       // all others hidden, and expanded branches reset to '+'.
       for (a1=ONE,a=ONE;(t.getnode(a).leaf.getnode(new Rexx((byte) 3)).leaf).OpNotEq(null,Rexx.toRexx("UnKnown")); a=a.OpAdd(null,ONE)) {
          if (t.getnode(a).leaf.getnode(new Rexx((byte) 2)).leaf.OpEq(null,MINUS)){t.getnode(a).leaf.getnode(new Rexx((byte) 2)).leaf=PLUS;}
          if (t.getnode(a).leaf.getnode(new Rexx((byte) 3)).leaf.OpEq(null,ONE)){t.getnode(a).leaf.getnode(new Rexx((byte) 1)).leaf=DISPLAYED;dt.getnode(a1).leaf=a;a1=a1.OpAdd(null,ONE);}
          else{t.getnode(a).leaf.getnode(new Rexx((byte) 1)).leaf=new Rexx(' ');}};
          owner.canvas.dcount=a1.OpSub(null,ONE).toint();}
   else{
       String TocVer="Applet TOC ver 0.02 ";
       String abt=Rexx.toString(Aboutstr.OpCc(null,NEWLINE).OpCc(null,Rexx.toRexx("-----------------------------------------------------------\n")).OpCc(null,Rexx.toRexx(TocVer+"\n")).OpCc(null,Rexx.toRexx("Created using NetRexx (http://www.ibm.com/Netrexx) \n")).OpCc(null,Rexx.toRexx("By Alex Sample (http://toc-author.example) \n")).OpCc(null,Rexx.toRexx("-----------------------------------------------------------\n")));
       
       // At most one about window exists; a further ? click while it is open does nothing.
       if (AboutBox==null){
                  AboutBox =new Frame();
       AboutBox.setSize(450,160);
       AboutBox.setLayout(new BorderLayout());
       AboutBox.setResizable(false);
       TextArea ta=new TextArea(abt,80,10);
       ta.setEditable(false);
       AboutBox.add(ta,"Center");
       ta.setFont(new Font("Monospaced",Font.PLAIN,12));
       AboutBox.addWindowListener(this);
       AboutBox.show();
       }
       // The about button returns before the reset below, so scroll offsets and rows stay as they
       // are.
       return;
       };
    // Both whole-tree changes scroll back to the origin and redraw from row 1, since any row may
    // have changed; update then recomputes the scrollbar ranges.
    owner.xo=0;owner.yo=0;
     owner.canvas.tclicked=ONE;
    
    owner.canvas.repaint();
    setCursor(owner.default_cursor);
    }
  public void windowActivated(WindowEvent w) {}
  public void windowClosed(WindowEvent w) {}
  /**
   * Disposes the about window and clears the reference, so the ? button and stop both see that
   * none is open.
   */
  public void windowClosing(WindowEvent w) {AboutBox.dispose();AboutBox=null;}
  public void windowDeactivated(WindowEvent w) {}
  public void windowDeiconified(WindowEvent w) {}
  public void windowIconified(WindowEvent w) {}
  public void windowOpened(WindowEvent w) {}


/**
 * Draws a one-pixel border around the header and the title with its baseline at one step, lined up
 * with level-1 titles.
 */
public  void paint(Graphics g){
               Dimension dc=getSize();
                 g.drawRect(0,0,(new Rexx(dc.width)).OpSub(null,ONE).toint(),(new Rexx(dc.height)).OpSub(null,ONE).toint());
                 g.drawString(Rexx.toString( owner.TocTitle),(new Rexx( Margin).OpAdd(null,new Rexx( pmWidth)).OpAdd( null,FIVE)). toint(),step);
                 }

}
}
