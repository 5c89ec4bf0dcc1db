package galrivio.gui.server;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

/**
 * Tweak for OS X:
 * 
 * Routes the About, Preferences and Quit items of the OS X application menu
 * to the corresponding items of the server menu bar.
 */
public class OSXMenus {
    /**
     * Must run after ServerMainFrame.instance is set; otherwise it prints an error and returns
     * without installing the handlers.
     */
    public OSXMenus()
    {
        Application macApp = new Application();
        final ServerMainFrame mainFrame = ServerMainFrame.instance;
        
        // Enabled before the null check, so the Preferences item is active even when no handlers
        // are installed.
        macApp.setEnabledPreferencesMenu(true);

        if(mainFrame == null) {
            System.err.println("Class OSXMenus must not be loaded before ServerMainFrame.instance is set.");
            (new Throwable()).printStackTrace();
            return;
        }

        // Each handler clicks the matching item in the menu bar, so the application menu and the
        // menu bar run the same code.
        macApp.addApplicationListener(new ApplicationAdapter() {
                    public void handleAbout(ApplicationEvent e)
                    {
                        mainFrame.getServerMenuBar().aboutMenuItem.doClick();
                        e.setHandled(true);
                    }

                    public void handlePreferences(ApplicationEvent e)
                    {
                        mainFrame.getServerMenuBar().preferencesMenuItem.doClick();
                        e.setHandled(true);
                    }
                    
                    public void handleQuit(ApplicationEvent e)
                    {
                        mainFrame.getServerMenuBar().quitMenuItem.doClick();
                        e.setHandled(false);   // quitting is left to the quit menu item
                    }
                });
    }
}
