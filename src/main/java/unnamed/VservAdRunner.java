/*
 * On its own thread, waits 1234 ms, then fills a config table and calls showAtEnd on a new
 * VservManager for the app's MIDlet. The ad call happens on every path: after the sleep, or at
 * once if the sleep throws.
 */
package unnamed;

import com.minezo.client.VservManager;

import java.util.Hashtable;

final class VservAdRunner implements Runnable
{
  VservAdRunner(ExitScreen screen)
  {  
  }
   
  /**
   * Static, so each run replaces the table that any other runner would see.
   */
  static Hashtable configHashTable;
  
  
  public void run()
  {  
    try
        {
            Thread.sleep(1234);
        }
        catch(Exception ex)
        {
                        configHashTable=new Hashtable();
                    configHashTable.put("appId", "YOUR_APP_ID");
                    configHashTable.put("viewMandatory", "true");
                    
                    new VservManager(AppMain.getInstance().getMidlet(), configHashTable).showAtEnd();
            return;
        }
        catch(Throwable t)
        {
                        configHashTable=new Hashtable();
                    configHashTable.put("appId", "YOUR_APP_ID");
                    configHashTable.put("viewMandatory", "true");
                    
                    new VservManager(AppMain.getInstance().getMidlet(), configHashTable).showAtEnd();
            return;
        }

                        configHashTable=new Hashtable();
                    configHashTable.put("appId", "YOUR_APP_ID");
                    configHashTable.put("viewMandatory", "true");
                    
                    new VservManager(AppMain.getInstance().getMidlet(), configHashTable).showAtEnd();
  }
}
