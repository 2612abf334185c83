/*
 * Lays out an exit confirmation page once, in the constructor: a question, the logo, then Yes and
 * No buttons, separated by spacers sized from measured heights. The page is shown at once. Yes
 * opens a FeedbackScreen marked as coming from exit, and No returns to AppMain's active screen.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ConfirmExitScreen extends ItemList implements MenuListener
{
    private AppMain app = AppMain.getInstance();
    
    private CommandItem question;
    private Button yesButton;
    private Button noButton;
    
    private ImageItem logoItem;
    /**
     * Stays 0 when the logo image does not load, so the layout then leaves out the logo's height.
     */
    private int logoHeight = 0;

    public ConfirmExitScreen()
    {
        Image logoImage = UrlUtils.loadScreenImage("/logo.png", true);
        
        logoItem = new ImageItem(logoImage, 1);        
        if (logoItem != null && logoImage != null)
            logoHeight = logoImage.getHeight();
        
        int buttonHeight = 0;
        
        setHeader(null, null);
        
        Theme canvas = Theme.getTheme();
        
        question = new CommandItem(AppText.exitConfirmMessage);
        question.setStyle(1);
        
        // Index 1 of the size array is the height, measured against the content width and the full
        // canvas height.
        int questionHeight = question.computeSize(canvas, 
                                 getContentWidth(),
                                 canvas.getCanvas().getHeight())[1];
        
        yesButton = new Button("Yes");
        noButton = new Button("No");
        
        // buttonHeight is the height of one button, measured from the No button if it exists, and
        // serves as the button block's height in the layout.
        if (noButton != null || yesButton != null)
        {
            if (noButton != null)
                buttonHeight = noButton.computeSize(canvas, 
                                         getContentWidth(),
                                         getContentHeight())[1];
            else
                buttonHeight = yesButton.computeSize(canvas, 
                                         getContentWidth(),
                                         getContentHeight())[1];
        }
        
        // gap is a quarter of the height left over after the three blocks; with content height
        // 300, question 40, logo 60 and button 40, gap is (300 - 140) / 4 = 40.
        int gap = (getContentHeight() - 
                (questionHeight + logoHeight + buttonHeight)) / 4;
        
        if (question != null) 
        {
            // Each spacer subtracts half of the next block's height, so with gap 40 and a question
            // height of 40 this spacer is 20; the button spacer subtracts the full button height.
            addItem(new Spacer(gap - questionHeight / 2));
            addItem(question);
        }
        
        if (logoItem != null)
        {
            addItem(new Spacer(gap - logoHeight / 2));
            addItem(logoItem);
        }
        
        if (noButton != null || yesButton != null)
            addItem(new Spacer(gap - buttonHeight));
            
        if (yesButton != null)
        {
            addItem(yesButton);
        }
        
        if (noButton != null)
        {
            addItem(noButton);                    
        }
        
        setItemListener(this);
        
        show();
    }
    
    public final void onItemSelected(ListItem item)
    {
        // The item is looked up by selected index and compared by identity with the two buttons,
        // so selecting the question or the logo does nothing.
        ListItem itemFromList = getItem(getSelectedIndex());
        
        if (itemFromList == noButton)
        {
            app.getActiveScreen().show();
        }
        else if (itemFromList == yesButton)
        {
             new FeedbackScreen(this, true);                          
        }
    }
}
