package hello;

import melviria.Element;
import melviria.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas showing a photo slideshow that a BackgroundTask loads and draws.
 */
public class FogoCanvas extends GameCanvas{

  private Graphics gbuf;
  private BackgroundTask bgTask;
  private HelloMidlet midlet;
  protected Image currentPhoto;
  int photoDelay;


    /**
     * The custom 'Canvas' constructor.
     * @param m The controlling midlet
     */
    public FogoCanvas(boolean suppressKeyEvents, HelloMidlet m)
    {

        super(suppressKeyEvents);

        midlet = m;
        setFullScreenMode(true);

    }

    /**
     * delay is in seconds per photo. A negative delay waits for a key before each photo. An empty
     * tag fetches a fixed list instead of a search.
     */
    public void startShow (String tag, int delay)
    {

	photoDelay = delay;
	bgTask = new FogoCanvas.BackgroundTask(this, this, tag, delay);
	bgTask.start();

    }



   /**
    * this should be called when we want to
    * shut everything down.
    */
    public void shutDown()
    {

	// kill this thread!
	bgTask.cancel();

	// Clear the display.
	Display.getDisplay(midlet).setCurrent(null);

	midlet.notifyDestroyed();
    }


    /**
     * Paint the canvas.
     * @param g the Graphics object
     */
    public void paint(Graphics g)
    {

      // Until the first photo arrives, a loading message is drawn, or the message that none was found.
      if (currentPhoto != null) {

        g.setColor(0X00,0X00,0X00);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(currentPhoto, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

      }
      else if (bgTask.photos != null && bgTask.photos.size() == 0) {
        // The list came without photos: show the message the task drew into the off-screen buffer.
        super.paint(g);
      }
      else{
        // Let's clear the screen
        g.setColor(0X00,0X00,0X00);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        // Define a different color for the message.
        g.setColor(0XFF,0XFF,0XFF);

        // Assume we're going to draw in the middle. This is the default.
        int strxpos = this.getWidth() / 2;
        int strypos = this.getHeight() / 2;

        String msg = "Loading..";

        // Render the message.
        Font.getDefaultFont();
        g.drawString(msg, strxpos, strypos, Graphics.TOP | Graphics.HCENTER);

      }
   }

    /**
     * Checks whether the key is the left softkey.
     * @param keyCode the key code.
     * @return &quot;true&quot; if the key is the left softkey.
     */
    boolean leftSoftkeyPressed(int keyCode)
    {
        // Softkeys are matched by their lowercased key name and by having no game action.
        String name = this.getKeyName(keyCode).toLowerCase();
        // Assume this event will not be processed.
        boolean answer = false;

        // Softkeys have no game action.
        if (this.getGameAction(keyCode) == 0) {
            if (name.equals("soft1")) {
                answer = true;
            }
            if (name.startsWith("left")) {
                answer = true;
            }
        }

        return answer;
    }
    boolean rightSoftkeyPressed(int keyCode)
    {
        String name = this.getKeyName(keyCode).toLowerCase();
        // Assume this event will not be processed.
        boolean answer = false;

        // Softkeys have no game action.
        if (this.getGameAction(keyCode) == 0) {
            if (name.equals("soft2")) {
                answer = true;
            }
            if (name.startsWith("right")) {
                answer = true;
            }
        }
        return answer;
    }


    // go back!
   public void keyPressed(int keyCode) {
	   // An arrow key sets the direction and pauses. navigating lets the woken thread move one
	   // photo and skip the extra pause wait once.
	   int action = this.getGameAction(keyCode);

	   if (action == Canvas.RIGHT){
	       bgTask.direction = 1;
	       bgTask.navigating = true;
	       bgTask.paused = true;
	       synchronized (bgTask.wakeUp) {
		   bgTask.wakeUp.notify();
	       }
	   }

	   if (action == Canvas.LEFT){
	       bgTask.direction = -1;
	       bgTask.navigating = true;
	       bgTask.paused = true;
	       synchronized (bgTask.wakeUp) {
		   bgTask.wakeUp.notify();
	       }
	   }

	   if (action == Canvas.FIRE){
	       // FIRE toggles pause. Resuming always goes forward.
	       if (bgTask.paused){
		   bgTask.paused = false;
		   bgTask.direction = 1;
	       }
	       else{
		   bgTask.direction = 1;
		   bgTask.paused = true;
	       }

	       synchronized (bgTask.wakeUp) {
		   bgTask.wakeUp.notify();
	       }
	   }

          // Sets the end flag and wakes the thread so a waiting loop can exit after its current
          // photo.
          if(leftSoftkeyPressed(keyCode) || rightSoftkeyPressed(keyCode))
          {
              // Kill the Background Task. Or try to :)
              bgTask.cancel();

               synchronized (bgTask.wakeUp)
               {
             		bgTask.wakeUp.notify();
	       }

              // Go back to the Default Form.
              Display.getDisplay(midlet).setCurrent(midlet.get_helloForm());

	   }

  }

    /**
     * Fields below are set from keyPressed on the event thread. Waits and notifies go through the
     * wakeUp monitor.
     */
    static class BackgroundTask extends Thread  {

	String tag;
	int delay;

	Vector photos;
	BackgroundTask me;
	private final FogoCanvas owner;
	FogoCanvas fg;
	Graphics gbuf;

	boolean done;
	Object wakeUp;
	int idx,direction;
	boolean paused, navigating;

	BackgroundTask(FogoCanvas fo, FogoCanvas f, String t, int d) {
	    owner = fo;
	    wakeUp = new Object();
	    idx = 0;
	    direction = 1;
	    fg = f;
	    tag = t;
	    delay = d;
	    paused = false;
	    navigating = false;
	}


        void setRequestHeaders(HttpConnection c) throws IOException {

                String conf = System.getProperty("microedition.configuration");
                String prof = System.getProperty("microedition.profiles");
	        String locale = System.getProperty("microedition.locale");

	        String ua = "Profile/" + prof + " Configuration/" + conf;

                c.setRequestProperty("User-Agent", ua);

                if (locale != null)
		    c.setRequestProperty("Content-Language",locale);

	}

	/**
	 * Zero-pads to two digits: 7 gives "07", 123 keeps only "23".
	 */
	String nnFormat(int n){
	  String num = "0"+Integer.toString(n);
	  int i = num.length();
	  return num.substring(i-2,i);
	}

	public void run() {
	    Graphics gbuf = fg.getGraphics();

	    String url;

	    done = false;

	    if (!tag.equals("")){

		// Blanks become commas, giving a comma-separated tags list.
		tag = tag.replace(' ',',');

		url = "http://www.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_API_KEY&tag_mode=all&tags=" + tag;

	    }
	    else{
		// get interestingness

		url = "http://www.flickr.com/services/rest/?method=flickr.interestingness.getList&api_key=YOUR_API_KEY&per_page=50";

	    }

	    Parser p = new Parser();
	    HttpConnection connection = null;
	    InputStream istream = null;

	    try {
		// Any failure while fetching or parsing the list shows an alert and returns before the
		// slideshow loop.
		connection = (HttpConnection) Connector.open(url);

		setRequestHeaders(connection);

		istream = connection.openInputStream();

		Element e = p.parse(new InputStreamReader(istream));
		e = e.getChild("photos");

		photos = e.getChildren("photo");

		istream.close();
		connection.close();

		// An empty result draws a message and sets done, so the loop never indexes the empty
		// vector.
		if (photos.size() == 0){
		    gbuf.setColor(0X00,0X00,0X00);
		    gbuf.fillRect(0, 0, fg.getWidth(), fg.getHeight());

		    gbuf.setColor(0XFF,0XFF,0XFF);

		    String msg = "No Pictures Found.";

		    Font.getDefaultFont();
		    gbuf.drawString(msg, fg.getWidth() / 2,  fg.getHeight() / 2 , Graphics.TOP | Graphics.HCENTER);

		    fg.flushGraphics();

		    done = true;
		}

	    }
	    catch (Exception e){
		try {
		    if (istream != null) istream.close();
		    if (connection != null) connection.close();
		} catch (IOException x) {}
		Display.getDisplay(owner.midlet).setCurrent(owner.midlet.get_alert1(),
							    owner.midlet.get_helpForm());

		return;

	    }

	    while (!done){

		Element photo = (Element) photos.elementAt(idx);

		String  id, title, secret, server;
		HttpConnection imgcon = null;
		InputStream imgstream = null;

		id = photo.getAttribute("id");
		title = photo.getAttribute("title");
		secret = photo.getAttribute("secret");
		server = photo.getAttribute("server");

		String picurl =  "http://static.flickr.com/" + server + "/" + id + "_" + secret + "_m.jpg";

		try {

		    // Time the download so it counts against the delay.
		    long t0 = System.currentTimeMillis();

		    imgcon = (HttpConnection) Connector.open(picurl);

		    setRequestHeaders(imgcon);

		    imgstream = imgcon.openInputStream();
		    fg.currentPhoto =  Image.createImage(imgstream);

		    imgstream.close();
		    imgcon.close();

		    gbuf.setColor(0X00,0X00,0X00);
		    gbuf.fillRect(0, 0, fg.getWidth(), fg.getHeight());

		    gbuf.setColor(0XFF,0XFF,0XFF);

		    gbuf.drawImage(fg.currentPhoto, fg.getWidth() / 2, fg.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

		    fg.flushGraphics();

		    long t1 = System.currentTimeMillis();

		    synchronized (wakeUp)
		    {
			try {
			    // A negative delay advances only when a key notifies.
			    if (delay < 0){
				// A soft key pressed during the download has already notified: don't wait for another.
				if (!done) wakeUp.wait();
			    }
			    else{

			    if (!paused){

				// Download time counts against the delay: with delay 5 and 1200 ms spent, the wait
				// is 3800 ms.
				long sleepTime = delay * 1000 - (t1 - t0);
				// wait(0) would wait for a key, so a download as long as the delay still waits 1 ms.
				if (sleepTime < 1) sleepTime = 1;
				wakeUp.wait(sleepTime);

				if (paused) {
				    Image img = Image.createImage("/hello/pause.png");
				    fg.getGraphics().drawImage(img,fg.getWidth() / 2 - 16, fg.getHeight() - 32, 0);
				    fg.flushGraphics();

				    // After a pause during the timed wait, stays on the photo until another key,
				    // unless an arrow key asked to move.
				    if (!navigating) wakeUp.wait(); else navigating = false;
				}

			    }
			    else {
				Image img = Image.createImage("/hello/pause.png");
				fg.getGraphics().drawImage(img,fg.getWidth() / 2 - 16, fg.getHeight() - 32, 0);
				fg.flushGraphics();

				if (!done) wakeUp.wait(); navigating = false;
			    }

		        }
		    }
		    catch (Exception e){}
		}

	    }

	    catch (Exception e){
		try {
		    if (imgstream != null) imgstream.close();
		    if (imgcon != null) imgcon.close();
		} catch (IOException x) {}

		// A failed photo shows an alert and ends the show.
		Display.getDisplay(owner.midlet).setCurrent(owner.midlet.get_alert1(),
							    owner.midlet.get_helpForm());
		done = true;
	    }

	    // Java's % keeps the sign: at idx 0 going back with 10 photos, (0-1)%10 is -1, and adding
	    // 10 gives 9.
	    idx = (idx + direction) % photos.size();
	    if (idx < 0) idx += photos.size();

	}

    }

    /**
     * Only sets the flag. A thread blocked in wait() must also be notified, as keyPressed does.
     */
    public void cancel() {

	done = true;

    }
}

}
