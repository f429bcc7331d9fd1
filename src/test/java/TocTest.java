/*
 * Runs Toc inside a real AWT Frame, with the test object acting as its AppletStub and
 * AppletContext, so getParameter reads the params map and each showDocument call is recorded in
 * shown. Each test fills params and calls startWith (through start or exitOf), which builds and
 * shows the frame on the event thread, runs init, then validates; close disposes the frame
 * afterwards. Helpers read Toc's topic table t and the canvas row table dt through Rexx nodes, and
 * deliver mouse, action and adjustment events on the event thread. paint copies the off-screen
 * image so tests can check pixels.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import netrexx.lang.Rexx;

import org.junit.After;
import org.junit.Test;

/**
 * Runs Toc in a real AWT window (Xvfb on a machine with no display). The test class is the
 * applet container: its stub and context take the parameters from a map and record showDocument.
 */
public class TocTest implements AppletStub, AppletContext {
  // TOC file: 1 Introduction, 2 Getting "started", 3 Install, 2 Options (no url), 1 Reference,
  // 1 Appendix; one line with an empty title and one blank line are skipped.
  final Map<String,String> params=new HashMap<String,String>();
  /**
   * Each entry is the URL with the base text removed, a space, then the target, kept in call
   * order.
   */
  final List<String> shown=new ArrayList<String>();
  /**
   * getDocumentBase and getCodeBase both return this /toc/ directory from the test classpath.
   */
  final URL base=TocTest.class.getResource("/toc/");
  /**
   * Set by startWith; close skips disposal while it is null.
   */
  Frame frame;
  Toc toc;

  /**
   * Font is "name,STYLE,size" and colours are "r,g,b"; the &quot; and &lf; escapes must come back
   * as a quote and a newline, as loadReadsParametersAndTocFile asserts.
   */
  Toc start() throws Exception {
    params.put("tocfile","toc.txt");
    params.put("Title","My &quot;Book&quot;");
    params.put("About","First line&lf;Second line");
    params.put("font","Dialog,BOLD,14");
    params.put("background","255,255,224");
    params.put("foreground","0,0,128");
    params.put("ContentFrameId","content");
    return startWith();
  }

  /** Shows the applet in a frame, so that it has a peer, then calls init as a container does. */
  Toc startWith() throws Exception {
    toc=new Toc();
    // The stub must be set before init, or getParameter has no map to read.
    toc.setStub(this);
    edt(() -> {frame=new Frame();frame.add(toc);frame.setSize(260,200);frame.setVisible(true);});
    // init runs on the test thread, so a SecurityException from System.exit reaches exitOf
    // directly instead of being wrapped by invokeAndWait.
    toc.init();
    // Lays out whatever init added before any paint or hit test depends on sizes.
    edt(() -> frame.validate());
    return toc;
  }

  @After public void close() throws Exception {
    // The exit tests also leave a shown frame, because the frame exists before init throws.
    if (frame!=null) {edt(() -> frame.dispose());}
  }

  /**
   * invokeAndWait blocks until r has run, so the assertions that follow see its effects; an
   * exception inside r fails the test.
   */
  static void edt(Runnable r) throws Exception {EventQueue.invokeAndWait(r);}

  /**
   * Field numbers as the assertions use them: 2 is the '+', '-' or '.' icon, 3 the level, 4 the
   * title, 5 the url and 6 the target. A field that was never set reads as the topic node's own
   * leaf.
   */
  String t(int n,int field){return t(n).getnode(new Rexx(field)).leaf.toString();}
  Rexx t(int n){return toc.t.getnode(new Rexx(n)).leaf;}
  String rows(){
    StringBuilder s=new StringBuilder();
    // Joins rows 1 to dcount with commas; with only the level-1 topics shown this gives "1,5,6".
    for (int r=1;r<=toc.canvas.dcount;r++) {s.append(s.length()==0?"":",").append(toc.canvas.dt.getnode(new Rexx(r)).leaf);}
    return s.toString();
  }
  /** Row r's baseline in the canvas, less the scroll offset. */
  int y(int row){return row*toc.step-toc.yo-3;}
  void press(int x,int row) throws Exception {
    // The listener is called directly with button-1 modifiers 0 and a click count of 1, bypassing
    // normal dispatch.
    edt(() -> toc.canvas.mousePressed(new MouseEvent(toc.canvas,MouseEvent.MOUSE_PRESSED,0,0,x,y(row),1,false)));
  }
  Cursor move(int x,int y) throws Exception {
    edt(() -> toc.canvas.mouseMoved(new MouseEvent(toc.canvas,MouseEvent.MOUSE_MOVED,0,0,x,y,0,false)));
    return toc.canvas.getCursor();
  }
  void button(String command) throws Exception {
    edt(() -> toc.header.actionPerformed(new ActionEvent(toc.header,ActionEvent.ACTION_PERFORMED,command)));
  }
  BufferedImage paint() throws Exception {
    edt(() -> toc.canvas.update(toc.canvas.getGraphics()));
    // Copying into TYPE_INT_RGB makes every getRGB opaque, so it compares equal to Color.getRGB.
    BufferedImage b=new BufferedImage(toc.memImage.getWidth(null),toc.memImage.getHeight(null),BufferedImage.TYPE_INT_RGB);
    b.getGraphics().drawImage(toc.memImage,0,0,null);
    return b;
  }
  /** Whether any pixel of the given colour lies in the rectangle. */
  static boolean has(BufferedImage b,Color c,int x,int y,int w,int h){
    // Bounds are clipped to the image, so a rectangle that reaches past an edge is allowed.
    for (int i=Math.max(x,0);i<Math.min(x+w,b.getWidth());i++)
      for (int j=Math.max(y,0);j<Math.min(y+h,b.getHeight());j++)
        if (b.getRGB(i,j)==c.getRGB()) {return true;}
    return false;
  }

  @Test public void loadReadsParametersAndTocFile() throws Exception {
    start();
    // Six topics are loaded, but only the level-1 rows are shown at first.
    assertEquals(6,toc.TopicCount);
    assertEquals("1,5,6",rows());
    assertEquals("Getting \"started\"",t(2,4));
    assertEquals("+ + . . . .",t(1,2)+" "+t(2,2)+" "+t(3,2)+" "+t(4,2)+" "+t(5,2)+" "+t(6,2));
    assertEquals("d UnKnown d",t(1,1)+" "+t(2,1)+" "+t(5,1));
    assertEquals("3 install.html main",t(3,3)+" "+t(3,5)+" "+t(3,6));
    assertEquals("UnKnown",t(2,6));
    assertEquals(new Font("Dialog",Font.BOLD,14),toc.getFont());
    assertEquals(new Color(255,255,224),toc.bg);
    assertEquals(new Color(0,0,128),toc.fg);
    assertEquals("My \"Book\"",toc.TocTitle.toString());
    assertEquals("First line\nSecond line",toc.Aboutstr.toString());
    assertEquals("content",toc.ContentFrameId);
  }

  /**
   * setSecurityManager is deprecated for removal; on runtimes that refuse it, the call throws
   * UnsupportedOperationException.
   */
  @SuppressWarnings("removal")
  String exitOf(Map<String,String> p) throws Exception {
    params.putAll(p);
    PrintStream out=System.out;
    ByteArrayOutputStream said=new ByteArrayOutputStream();
    System.setOut(new PrintStream(said,true));
    System.setSecurityManager(new SecurityManager() {
      // Allowing every other permission lets the finally block reset the manager to null.
      public void checkPermission(Permission perm) {}
      // Turns System.exit into an exception carrying the status, so init's exit code can be
      // asserted.
      public void checkExit(int status) {throw new SecurityException("exit "+status);}
    });
    try {startWith();fail("init did not exit");}
    catch (SecurityException ex) {assertEquals("exit 0",ex.getMessage());}
    finally {System.setSecurityManager(null);System.setOut(out);}
    // Returns whatever init printed before exiting.
    return said.toString().trim();
  }

  @Test public void initExitsWithoutTocFile() throws Exception {
    assertEquals("No Toc File Specified",exitOf(new HashMap<String,String>()));
  }

  @Test public void initExitsWhenTocFileCannotBeRead() throws Exception {
    assertEquals("Problem Reading TOC File",exitOf(Map.of("tocfile","missing.txt")));
  }

  @Test public void firstPaintDrawsShownRowsAndHeader() throws Exception {
    start();
    BufferedImage b=paint();
    // top is the upper edge of row 1's icon, pmLength above the row's bottom.
    int s=toc.step,top=s-toc.pmLength;
    // Introduction has a '+' icon at x 10 with its vertical bar; Reference and Appendix have none.
    assertEquals(Color.black.getRGB(),b.getRGB(10,top));
    assertEquals(Color.black.getRGB(),b.getRGB(15,top+2));
    // Row 2 (Reference) has no children, so it has no icon bar.
    assertEquals(toc.bg.getRGB(),b.getRGB(15,2*s-toc.pmLength+2));
    for (int row=1;row<=3;row++) {assertTrue("row "+row,has(b,toc.fg,26,(row-1)*s,60,s));}
    // Hidden rows 4 to 6 leave no foreground pixels below row 3's descenders.
    assertFalse(has(b,toc.fg,0,3*s+toc.fm.getDescent(),b.getWidth(),s));
    BufferedImage h=new BufferedImage(200,3*s,BufferedImage.TYPE_INT_RGB);
    Graphics g=h.getGraphics();
    g.setColor(Color.black);
    toc.header.paint(g);
    assertTrue(has(h,Color.black,26,2,toc.fm.stringWidth("My \"Book\""),s-2));
  }

  @Test public void plusIconShowsDirectChildren() throws Exception {
    start();
    // x 15 hits row 1's icon; only the direct children, topics 2 and 4, appear, while grandchild 3
    // stays hidden.
    press(15,1);
    assertEquals("1,2,4,5,6",rows());
    assertEquals("- UnKnown",t(1,2)+" "+t(3,1));
    // x 25 is the icon of the indented level-2 row, which reveals topic 3.
    press(25,2);
    assertEquals("1,2,3,4,5,6",rows());
  }

  @Test public void minusIconHidesAllDeeperTopics() throws Exception {
    start();
    press(15,1);
    press(25,2);
    // Collapsing topic 1 hides 2, 3 and 4 and resets topic 2's icon to '+'.
    press(15,1);
    assertEquals("1,5,6",rows());
    assertEquals("+ + ' ' ' '",t(1,2)+" "+t(2,2)+" '"+t(3,1)+"' '"+t(4,1)+"'");
  }

  @Test public void titleOpensTopicInItsFrame() throws Exception {
    start();
    press(30,1);
    press(15,1);
    // Row 2 is now topic 2, so the selection moves from 1 to 2.
    press(40,2);
    assertEquals("1 2",toc.canvas.prev_tslec+" "+toc.canvas.tslec);
    // Row 3 is Options, which has no url, so nothing is shown, yet it still becomes the selection.
    press(40,3);
    assertEquals("[intro.html main, start.html content]",shown.toString());
    assertEquals("4",toc.canvas.tslec.toString());
  }

  @Test public void handCursorOverTitlesAndIcons() throws Exception {
    start();
    int s=toc.step;
    // y s-3 is row 1's baseline: title at x 30, icon at x 15; row 2 has no icon, and 3s+2 lies
    // below the last shown row.
    assertEquals(Cursor.HAND_CURSOR,move(30,s-3).getType());
    assertEquals(Cursor.HAND_CURSOR,move(15,s-3).getType());
    assertEquals(Cursor.DEFAULT_CURSOR,move(15,2*s-3).getType());
    assertEquals(Cursor.DEFAULT_CURSOR,move(30,3*s+2).getType());
  }

  @Test public void buttonsExpandAndCollapseAll() throws Exception {
    start();
    // Nonzero offsets show that the buttons reset the scroll position to 0.
    toc.xo=5;toc.yo=7;
    button("+");
    assertEquals("1,2,3,4,5,6",rows());
    assertEquals("- - d",t(1,2)+" "+t(2,2)+" "+t(3,1));
    assertEquals("0 0",toc.xo+" "+toc.yo);
    toc.yo=7;
    button("-");
    assertEquals("1,5,6",rows());
    assertEquals("+ +  ",t(1,2)+" "+t(2,2)+" "+t(3,1));
    assertEquals(0,toc.yo);
  }

  @Test public void aboutButtonOpensOneWindow() throws Exception {
    start();
    button("?");
    Frame about=toc.header.AboutBox;
    String text=((TextArea)about.getComponent(0)).getText();
    assertTrue(text,text.startsWith("First line\nSecond line\n-----"));
    assertTrue(text,text.contains("Applet TOC ver 0.02"));
    button("?");
    assertSame(about,toc.header.AboutBox);
    // Closing disposes the box, so the next "?" must build a new one; stop disposes an open box as
    // well.
    edt(() -> toc.header.windowClosing(null));
    assertFalse(about.isDisplayable());
    button("?");
    Frame second=toc.header.AboutBox;
    assertNotSame(about,second);
    edt(() -> toc.stop());
    assertFalse(second.isDisplayable());
  }

  @Test public void scrollingFollowsContentAndShiftsHitTests() throws Exception {
    start();
    button("+");
    BufferedImage b=paint();
    int descent=toc.fm.getDescent();
    // The last row's descenders ("pp" of Appendix) lie below its baseline.
    assertTrue(has(b,toc.fg,26,6*toc.step+1,100,descent));
    // Six rows of step height, plus the last row's descent.
    assertEquals(toc.step*6+descent,toc.vsb.getMaximum());
    assertEquals(toc.canvas.maxlen.toint(),toc.hsb.getMaximum());
    edt(() -> {
      // setValues fires no AdjustmentEvent, so the events are delivered by hand below.
      toc.vsb.setValues(toc.step,1,0,1000);
      toc.hsb.setValues(4,1,0,1000);
      toc.adjustmentValueChanged(new AdjustmentEvent(toc.vsb,AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,AdjustmentEvent.TRACK,toc.step));
      toc.adjustmentValueChanged(new AdjustmentEvent(toc.hsb,AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,AdjustmentEvent.TRACK,4));
    });
    assertEquals(toc.step+" 4",toc.yo+" "+toc.xo);
    // With yo equal to step, y(2) is step-3, the top visible row, which now holds topic 2.
    press(30,2);
    assertEquals("[start.html content]",shown.toString());
  }

  // AppletStub
  public boolean isActive() {return true;}
  public URL getDocumentBase() {return base;}
  public URL getCodeBase() {return base;}
  /**
   * Returns null for a name not in the map, which init handles as an absent parameter.
   */
  public String getParameter(String name) {return params.get(name);}
  public AppletContext getAppletContext() {return this;}
  public void appletResize(int width,int height) {}

  // AppletContext
  public void showDocument(URL url,String target) {shown.add(url.toString().replace(base.toString(),"")+" "+target);}
  /**
   * The one-argument form is recorded with target _self.
   */
  public void showDocument(URL url) {showDocument(url,"_self");}
  /**
   * The remaining context methods are unused by these tests and return null or do nothing.
   */
  public AudioClip getAudioClip(URL url) {return null;}
  public Image getImage(URL url) {return null;}
  public Applet getApplet(String name) {return null;}
  public Enumeration<Applet> getApplets() {return null;}
  public void showStatus(String status) {}
  public void setStream(String key,InputStream stream) {}
  public InputStream getStream(String key) {return null;}
  public Iterator<String> getStreamKeys() {return null;}
}
