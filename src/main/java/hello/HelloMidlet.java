package hello;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.netbeans.microedition.lcdui.SplashScreen;

public class HelloMidlet extends MIDlet implements CommandListener {
    
    
    private Form helloForm;
    private Command exitCommand;
    private Command okCommand1;
    private Command goCommand;
    private ChoiceGroup choiceGroup1;
    private SplashScreen splashScreen1;
    private Alert alert1;
    private Form helpForm;
    private StringItem stringItem1;
    private Command okCommand3;
    private Command okCommand4;
    private Command helpCommand1;
    private Command sendFriendCommand;
    private Form sendSMS;
    private TextField textField1;
    private Command sendSMS1;
    private StringItem stringItem2;
    private Command backCommand1;
    private Alert smsError;
    private Alert smsOK;
    private TextField tagField;
    private StringItem stringItem3;
    private Form aboutForm;
    private StringItem stringItem4;
    private Command aboutCommand;
    private Command backCommand2;
    
    private FogoCanvas fogoCanvas;
    
    public HelloMidlet() {
    }
            
    
    /**
     * startApp calls this every time it runs, including after a resume, so the splash screen
     * reappears each time.
     */
    private void initialize() {
        getDisplay().setCurrent(get_splashScreen1());
    }
    /**
     * This only builds headers. It must run before the connection's stream is opened, because
     * HttpConnection accepts request properties only in its setup state.
     */
    void setRequestHeaders(HttpConnection k) throws IOException {
    	String conf = System.getProperty("microedition.configuration" );
    	String prof = System.getProperty("microedition.profiles" );
    	String locale = System.getProperty("microedition.locale");
    	// A missing system property is concatenated as the text "null", so the header can read
    	// "Profile/null Configuration/CLDC-1.1".
    	String ua = "Profile/" + prof + " Configuration/" + conf;
    	k.setRequestProperty( "User-Agent", ua );
    	// Content-Language is sent only when the device reports a locale.
    	if (locale != null)
        	k.setRequestProperty( "Content-Language", locale );
    }

    /**
     * Commands and screens are matched by identity. This works only because each lazy getter
     * creates exactly one instance and returns it on every later call.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == helloForm) {
            if (command == exitCommand) {
                exitMIDlet();
            } else if (command == goCommand) {
                
                getDisplay().setCurrent(get_fogoCanvas());
                // -1 means manual advance
                int secs = 5;
                // These indexes must follow the label order in get_choiceGroup1. Index 4
                // ("Manual") maps to -1, and any other index keeps the default of 5.
                if (choiceGroup1.getSelectedIndex()==0) secs=5;
                if (choiceGroup1.getSelectedIndex()==1) secs=10;
                if (choiceGroup1.getSelectedIndex()==2) secs=30;
                if (choiceGroup1.getSelectedIndex()==3) secs=60;
                if (choiceGroup1.getSelectedIndex()==4) secs=-1;
                get_fogoCanvas().currentPhoto=null;
                // The slideshow receives the tag text exactly as typed, which may be empty, along
                // with the interval in seconds or -1 for manual stepping.
                get_fogoCanvas().startShow(tagField.getString(),secs);
                getDisplay().setCurrent(fogoCanvas);
                
            } else if (command == helpCommand1) {
                getDisplay().setCurrent(get_helpForm());
            } else if (command == sendFriendCommand) {
                getDisplay().setCurrent(get_sendSMS());
            } else if (command == aboutCommand) {
                getDisplay().setCurrent(get_aboutForm());
            }
        } else if (displayable == helpForm) {
            if (command == okCommand3) {
                getDisplay().setCurrent(get_helloForm());
            }
        } else if (displayable == sendSMS) {
            if (command == sendSMS1) {
                final String message = "Check it out! Get FunPhotos at http://funphotos.example";
                // Sending may wait on the phone's permission prompt, so it runs off the event thread.
                new Thread() { public void run() {
                    sendSMS(textField1.getString(), "", message);
                } }.start();
            } else if (command == backCommand1) {
                getDisplay().setCurrent(get_helloForm());
            }
        } else if (displayable == aboutForm) {
            if (command == backCommand2) {
                getDisplay().setCurrent(get_helloForm());
            }
        }
    }
    public void sendSMS(String telephoneNo, String port, String msg){
    	 String address = "sms://" + telephoneNo;
    	 if (port != null && ! port.equals("")) address+= ":" + port;
    	 MessageConnection smsconn = null;
    	 try{
    	 smsconn = (MessageConnection)Connector.open(address);         
    	 TextMessage txtmessage = (TextMessage)smsconn.newMessage(MessageConnection.TEXT_MESSAGE);    
    	 txtmessage.setPayloadText(msg);    
    	 smsconn.send(txtmessage);
    	 // The two-argument setCurrent shows the alert first and moves to helloForm once it is
    	 // dismissed. smsOK closes itself after 5000 ms.
    	 Display.getDisplay(this).setCurrent(get_smsOK(),get_helloForm());
    	 } catch (Throwable t) {
    		 Display.getDisplay(this).setCurrent(get_smsError(),get_helloForm());
    	 } finally {
    		 try { if (smsconn != null) smsconn.close(); } catch (IOException e) {}
    	 }
    }
    public Display getDisplay () {
        // MIDP returns the same Display for the same MIDlet, so calling this repeatedly gives one
        // shared screen.
        return Display.getDisplay(this);
    }
    
    /**
     * notifyDestroyed does not call destroyApp, so cleanup is triggered here before the MIDlet
     * reports that it has ended.
     */
    public void exitMIDlet() {
        // Clearing the current screen first asks the device to move the application to the
        // background.
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Returns an initiliazed instance of helloForm component.
     * @return the initialized component instance
     */
    public Form get_helloForm() {
        if (helloForm == null) {
            // tagField and choiceGroup1 are read when the slideshow starts, so they must be the
            // same instances that are placed on this form.
            helloForm = new Form(null, new Item[] { get_tagField(), get_choiceGroup1(), get_stringItem3() });
            helloForm.addCommand(get_exitCommand());
            helloForm.addCommand(get_goCommand());
            helloForm.addCommand(get_helpCommand1());
            helloForm.addCommand(get_sendFriendCommand());
            helloForm.addCommand(get_aboutCommand());
            helloForm.setCommandListener(this);

        }
        return helloForm;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command get_exitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 1);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of okCommand1 component.
     * @return the initialized component instance
     */
    public Command get_okCommand1() {
        if (okCommand1 == null) {
            okCommand1 = new Command("Ok", Command.OK, 1);
        }
        return okCommand1;
    }

    /**
     * Returns an initiliazed instance of goCommand component.
     * @return the initialized component instance
     */
    public Command get_goCommand() {
        if (goCommand == null) {
            goCommand = new Command("Show Photos", Command.OK, 1);
        }
        return goCommand;
    }

    /**
     * Returns an initiliazed instance of choiceGroup1 component.
     * @return the initialized component instance
     */
    public ChoiceGroup get_choiceGroup1() {
        if (choiceGroup1 == null) {
            // The label order here fixes the index-to-seconds mapping in commandAction. Reordering
            // the labels changes which interval is used.
            choiceGroup1 = new ChoiceGroup("Advance every:", Choice.POPUP,
                    new String[] { "5 secs", "10 secs", "30 secs", "1 min", "Manual" },
                    new Image[] { null, null, null, null, null });
            // Selecting the first entry by default matches the 5-second fallback in commandAction.
            choiceGroup1.setSelectedFlags(new boolean[] { true, false, false, false, false });
            choiceGroup1.setFitPolicy(Choice.TEXT_WRAP_ON);
        }
        return choiceGroup1;
    }

    /**
     * Returns an initiliazed instance of splashScreen1 component.
     * @return the initialized component instance
     */
    public SplashScreen get_splashScreen1() {
        if (splashScreen1 == null) {
            splashScreen1 = new SplashScreen(getDisplay());
            splashScreen1.setTitle("\u00a9 2006 Example Mobile LLC");
            splashScreen1.setText("FunPhotos");
            // After the timeout the splash screen hands over to helloForm. This also creates the
            // form, which registers this MIDlet as its command listener.
            splashScreen1.setNextDisplayable(get_helloForm());
            // The timeout is in milliseconds, so the splash screen shows for two seconds.
            splashScreen1.setTimeout(2000);
        }
        return splashScreen1;
    }

    /**
     * Returns an initiliazed instance of fogoCanvas component.
     * @return the initialized component instance
     */
    public FogoCanvas get_fogoCanvas() {
        if (fogoCanvas == null) {
            fogoCanvas = new FogoCanvas(false,this);
        }
        return fogoCanvas;
    }

    /**
     * Returns an initiliazed instance of alert1 component.
     * @return the initialized component instance
     */
    public Alert get_alert1() {
        if (alert1 == null) {
            alert1 = new Alert("Error", "Network unavailable.", null, AlertType.ERROR);
            // FOREVER keeps the alert on screen until the user dismisses it.
            alert1.setTimeout(Alert.FOREVER);
        }
        return alert1;
    }

    /**
     * Returns an initiliazed instance of helpForm component.
     * @return the initialized component instance
     */
    public Form get_helpForm() {
        if (helpForm == null) {
            // This form has the title "About" but is the screen opened by the Help command. The
            // separate aboutForm is opened by aboutCommand.
            helpForm = new Form("About", new Item[] { get_stringItem1() });
            helpForm.addCommand(get_okCommand3());
            helpForm.setCommandListener(this);
        }
        return helpForm;
    }

    /**
     * Returns an initiliazed instance of stringItem1 component.
     * @return the initialized component instance
     */
    public StringItem get_stringItem1() {
        if (stringItem1 == null) {
            stringItem1 = new StringItem("", "This application displays interesting photos from the Flickr\u2122 service. \n\nPhotos are updated automatically; use the \"left\" and \"right\" buttons on your phone to manually navigate through photos. Use the \"center\" button to start/pause a slideshow.\n\nNote: This application requires Internet access and charges may apply. If you plan on viewing a lot of pictures, make sure you volume data plan.");
            stringItem1.setLayout(Item.LAYOUT_LEFT);
        }
        return stringItem1;
    }

    /**
     * Returns an initiliazed instance of okCommand3 component.
     * @return the initialized component instance
     */
    public Command get_okCommand3() {
        if (okCommand3 == null) {
            // This command is labelled "Back" but has type OK. commandAction treats it as the
            // return from helpForm.
            okCommand3 = new Command("Back", Command.OK, 1);
        }
        return okCommand3;
    }

    /**
     * Returns an initiliazed instance of okCommand4 component.
     * @return the initialized component instance
     */
    public Command get_okCommand4() {
        if (okCommand4 == null) {
            okCommand4 = new Command("Ok", Command.OK, 1);
        }
        return okCommand4;
    }

    /**
     * Returns an initiliazed instance of helpCommand1 component.
     * @return the initialized component instance
     */
    public Command get_helpCommand1() {
        if (helpCommand1 == null) {
            helpCommand1 = new Command("Help", Command.HELP, 1);
        }
        return helpCommand1;
    }

    /**
     * Returns an initiliazed instance of sendFriendCommand component.
     * @return the initialized component instance
     */
    public Command get_sendFriendCommand() {
        if (sendFriendCommand == null) {
            sendFriendCommand = new Command("Tell a Friend", Command.OK, 1);
        }
        return sendFriendCommand;
    }

    /**
     * Returns an initiliazed instance of sendSMS component.
     * @return the initialized component instance
     */
    public Form get_sendSMS() {
        if (sendSMS == null) {
            sendSMS = new Form("Share FunPhotos!", new Item[] { get_stringItem2(), get_textField1() });
            sendSMS.addCommand(get_sendSMS1());
            sendSMS.addCommand(get_backCommand1());
            sendSMS.setCommandListener(this);
        }
        return sendSMS;
    }

    /**
     * Returns an initiliazed instance of textField1 component.
     * @return the initialized component instance
     */
    public TextField get_textField1() {
        if (textField1 == null) {
            // The PHONENUMBER constraint limits input to dialable characters, up to 120 of them.
            // The value becomes the address in sendSMS.
            textField1 = new TextField("Your Friend's Phone #", "", 120, TextField.PHONENUMBER);
        }
        return textField1;
    }

    /**
     * Returns an initiliazed instance of sendSMS1 component.
     * @return the initialized component instance
     */
    public Command get_sendSMS1() {
        if (sendSMS1 == null) {
            sendSMS1 = new Command("Send", Command.OK, 1);
        }
        return sendSMS1;
    }

    /**
     * Returns an initiliazed instance of stringItem2 component.
     * @return the initialized component instance
     */
    public StringItem get_stringItem2() {
        if (stringItem2 == null) {
            stringItem2 = new StringItem("", "Let a friend know about FunPhotos! A SMS message\nwill be sent to them.");
        }
        return stringItem2;
    }

    /**
     * Returns an initiliazed instance of backCommand1 component.
     * @return the initialized component instance
     */
    public Command get_backCommand1() {
        if (backCommand1 == null) {
            backCommand1 = new Command("Back", Command.BACK, 1);
        }
        return backCommand1;
    }

    /**
     * Returns an initiliazed instance of smsError component.
     * @return the initialized component instance
     */
    public Alert get_smsError() {
        if (smsError == null) {
            smsError = new Alert("Error", "There was a problem sending the SMS message. Sorry.\n", null, AlertType.INFO);
            // An error alert stays up until the user dismisses it. The success alert times out.
            smsError.setTimeout(Alert.FOREVER);
        }
        return smsError;
    }

    /**
     * Returns an initiliazed instance of smsOK component.
     * @return the initialized component instance
     */
    public Alert get_smsOK() {
        if (smsOK == null) {
            smsOK = new Alert(null, "Message sent!", null, AlertType.CONFIRMATION);
            smsOK.setTimeout(5000);
        }
        return smsOK;
    }

    /**
     * Returns an initiliazed instance of tagField component.
     * @return the initialized component instance
     */
    public TextField get_tagField() {
        if (tagField == null) {
            // Any text of up to 120 characters is accepted and passed unchanged as the slideshow
            // tag.
            tagField = new TextField("Tag:", "", 120, TextField.ANY);
        }
        return tagField;
    }

    /**
     * Returns an initiliazed instance of stringItem3 component.
     * @return the initialized component instance
     */
    public StringItem get_stringItem3() {
        if (stringItem3 == null) {
            stringItem3 = new StringItem("Instructions: ", "Use the \u2190 and \u2192 keys to step through an album. The \u2022 key toggles a slideshow.");
        }
        return stringItem3;
    }

    /**
     * Returns an initiliazed instance of aboutForm component.
     * @return the initialized component instance
     */
    public Form get_aboutForm() {
        if (aboutForm == null) {
            aboutForm = new Form("About FunPhotos", new Item[] { get_stringItem4() });
            aboutForm.addCommand(get_backCommand2());
            aboutForm.setCommandListener(this);
        }
        return aboutForm;
    }

    /**
     * Returns an initiliazed instance of stringItem4 component.
     * @return the initialized component instance
     */
    public StringItem get_stringItem4() {
        if (stringItem4 == null) {
            stringItem4 = new StringItem(null, "FunPhotos\nVersion 1.5\n\nFind more apps at\nhttp://funphotos.example\n\r\nFlames/Praise to\nmobile@funphotos.example\n\r\n\u00a9 2006 Example Mobile LLC.\r\n");
        }
        return stringItem4;
    }

    /**
     * Returns an initiliazed instance of aboutCommand component.
     * @return the initialized component instance
     */
    public Command get_aboutCommand() {
        if (aboutCommand == null) {
            // Both this command and helpCommand1 have type HELP, so the device may list them
            // together in one menu.
            aboutCommand = new Command("About", Command.HELP, 1);
        }
        return aboutCommand;
    }

    /**
     * Returns an initiliazed instance of backCommand2 component.
     * @return the initialized component instance
     */
    public Command get_backCommand2() {
        if (backCommand2 == null) {
            backCommand2 = new Command("Back", Command.BACK, 1);
        }
        return backCommand2;
    }

    
    /**
     * Called when MIDlet is started.
     */
    public void startApp() {
        initialize();
    }
    
    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
    }
    
    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }
    
}
