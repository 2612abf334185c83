/*
 * feedbackSent is static, so after any ExitScreen has received onFeedbackSent, every later
 * instance builds the goodbye layout straight from its constructor. Each call to resetLayout that
 * reaches the goodbye branch starts a new VservAdRunner thread.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Exit screen. It shows "Sending feedback..." until onFeedbackSent marks feedback as sent, then
 * builds a vertically spaced goodbye layout and starts the ad runner.
 */
public final class ExitScreen extends ItemList
{
    private ImageItem logoItem;
    private int logoHeight = 0;
    
    public static boolean feedbackSent = false;

    public ExitScreen()
    {
        Image logoImage = UrlUtils.loadScreenImage("/logo.png", true);
        
        logoItem = new ImageItem(logoImage, 1);        
        if (logoImage != null)
            logoHeight = logoImage.getHeight();
        
        resetLayout();
    }
    
    //<editor-fold desc="Private methods">
    
    private final void resetLayout()
    {                
        // Until the flag is set, only a title and one message are shown, and the header is left as
        // it was.
        if (!feedbackSent)
        {
            clearItems();
            setTitle("Information");
            addItem(new CommandItem("Sending feedback...", 1));            
            return;
        }
        
        clearItems();        
        setTitle(null);        
        setHeader(null, null);        
        
        Theme canvas = Theme.getTheme();
        
        CommandItem label = new CommandItem(
                "Come Again!", 1);        
        
        CommandItem label2 = new CommandItem(
                "Exiting...\n Please Wait.") ; 
        
        label2.setStyle(1);
        
        int labelHeight = label.computeSize(canvas, 
                    getContentWidth(), 
                    canvas.getCanvas().getHeight())[1];
        int label2Height = label2.computeSize(canvas, 
                    getContentWidth(), 
                    canvas.getCanvas().getHeight())[1];
        
        int gap;        
        // With content height 320, label 20, logo 80 and label2 40, 180 is left over, so gap is 45
        // and the first spacer is 45 - 10 = 35.
        gap = (getContentHeight() - 
               (labelHeight + 
                logoHeight + 
                label2Height)
             );
        
        gap /= 4;
        
        addItem(new Spacer(gap - labelHeight / 2));
        addItem(label);
                
        if (logoItem != null)
        {
            addItem(new Spacer(gap - logoHeight / 2));
            addItem(logoItem);
        }
        
        addItem(new Spacer(gap - label2Height / 2));
        addItem(label2);
        // The runner starts only after all goodbye items have been added.
        new Thread(new VservAdRunner(this)).start();
    }
    
    //</editor-fold>    
    
    //<editor-fold desc="Overridden methods">
    
    protected final void handleKey(int keyCode)
    {
    }
    
    public final void onFeedbackSent()
    {
        // The static flag is set first, because resetLayout reads it to choose the goodbye layout.
        feedbackSent = true;
        resetLayout();
    }
    
    //</editor-fold>  
}
