package galrivio.gui.server;

import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

import galrivio.gui.AboutDialog;
import galrivio.gui.DialogFactory;
import galrivio.model.EditQuestionTableModel;
import galrivio.model.FileIoHandler;
import galrivio.model.Session;
import galrivio.model.SessionManager;
import galrivio.model.StudentQuestion;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.GlobalProperties;
import galrivio.resources.ServerResources;
import galrivio.resources.messages.Messages;

import org.apache.log4j.Logger;

/**
 * The menu bar for the server main frame.
 */
public class ServerMenuBar extends JMenuBar implements ServerResources
{
	private JMenu recentFilesMenu;
	private JMenuItem saveMenuItem;
	JMenuItem aboutMenuItem, preferencesMenuItem, quitMenuItem;
	private SessionExportFrame exportFrame = new SessionExportFrame()
		;
	private ServerMainFrame mainFrame;
	/** Preference entries */
	private Preferences userPrefs = Preferences.userNodeForPackage(this.getClass());
	private static final int MAX_RECENT_FILES = 5;
	/**
	 * Holds File entries, most recent first; empty slots are null. setCurrentFile() keeps the size
	 * at MAX_RECENT_FILES.
	 */
	private ArrayList recentFiles = new ArrayList(MAX_RECENT_FILES);
	
	private static final Logger ioLog = Logger.getLogger("galrivio.io");
	
	/**
	 * Matches the suffix case-insensitively. A name shorter than the suffix gives a negative
	 * offset, and regionMatches then returns false.
	 */
	private FilenameFilter filenameFilter = new FilenameFilter()
	{
		private static final String suffix = GlobalProperties.QUESTION_FILE_SUFFIX;
		private final int suffixLen = suffix.length();

		public boolean accept(File dir, String name) {
			return name.regionMatches(
				true, name.length() - suffixLen, suffix, 0, suffixLen);
		}
	};
	private FilenameFilter sessionFilenameFilter = new FilenameFilter()
	{
		public boolean accept(File dir, String name) {
			return name.regionMatches(true, name.length() - GlobalProperties.SESSION_FILE_SUFFIX.length(),
				GlobalProperties.SESSION_FILE_SUFFIX, 0, GlobalProperties.SESSION_FILE_SUFFIX.length());
		}
	};	
	
	/**
	 * initMenus() must run before the recent-files loop, because updateRecentFilesMenu() fills
	 * recentFilesMenu, which is created there.
	 */
	public ServerMenuBar(ServerMainFrame parentFrame) {
		super();
		mainFrame = parentFrame;
		initMenus();
		
		// Get recent files from preferences
		for (int i = 0; i < MAX_RECENT_FILES; i++) {
			// A missing key gives null, and the null slot is still added. This keeps list index i
			// matched to key "recentFile_" + i, and the list always has MAX_RECENT_FILES entries.
			String path = userPrefs.get("recentFile_" + i, null);
			File f = (path != null) ? new File(path) : null;
			recentFiles.add(f);
		}
		// Update the recent files menu with the File objects
		updateRecentFilesMenu();
		
		// OSXMenus is loaded by name only when USE_OSX_FEATURES is set. Any failure is printed and
		// the menu bar is still built.
		if (GlobalProperties.USE_OSX_FEATURES) {
			try {
				ClassLoader.getSystemClassLoader().loadClass(
					"galrivio.gui.server.OSXMenus").newInstance();
			} catch (Exception ex) { ex.printStackTrace(); }
		}
	}

	private void initMenus() {
		// This is the platform shortcut modifier: Command on Mac, Ctrl elsewhere.
		int shortcutKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		
		// File menu
		JMenu fileMenu = new JMenu(Messages.getString("file"));
		add(fileMenu);
		
		JMenuItem menuItem = new JMenuItem(Messages.getString("ServerMenuBar.newFile"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, shortcutKey));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newFile();
			}
		});
		fileMenu.add(menuItem);
		
		menuItem = new JMenuItem(Messages.getString("ServerMenuBar.openFile") + "...");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, shortcutKey));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFile();
			}
		});
		fileMenu.add(menuItem);
		
		recentFilesMenu = new JMenu(Messages.getString("ServerMenuBar.openRecentFile"));
		fileMenu.add(recentFilesMenu);
		
		menuItem = new JMenuItem(Messages.getString("ServerMenuBar.appendFile") + "...");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, shortcutKey));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				appendFile();
			}
		});
		fileMenu.add(menuItem);
		
		// Separator
		fileMenu.addSeparator();
		
		menuItem = new JMenuItem(Messages.getString("ServerMenuBar.save"));
		// Kept so setCurrentFile() can enable Save. It stays disabled until a file is current.
		saveMenuItem = menuItem;
		
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, shortcutKey));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no open file, Save acts as Save As.
				File f = mainFrame.getSession().getOpenFile();
				if (f == null)
					fileSaveAs();
				else
					fileSave(f);
			}
		});
		fileMenu.add(menuItem);
		menuItem.setEnabled(false);
		
		menuItem = new JMenuItem(Messages.getString("ServerMenuBar.saveAs") + "...");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_S, InputEvent.SHIFT_MASK | shortcutKey));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileSaveAs();
			}
		});
		fileMenu.add(menuItem);

		// Create menu item so it can be accessed from outside.
		quitMenuItem = new JMenuItem(Messages.getString("quit"));
		quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, shortcutKey));
		quitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Posting WINDOW_CLOSING sends Quit through the same path as closing the window,
				// instead of exiting here.
				mainFrame.dispatchEvent(new WindowEvent(mainFrame, WindowEvent.WINDOW_CLOSING));
			}
		});
		// Add item only if not using OSX features
		if (!GlobalProperties.USE_OSX_FEATURES) {
			fileMenu.addSeparator();
			fileMenu.add(quitMenuItem);
		}
		
		// Edit menu
		JMenu editMenu = new JMenu(Messages.getString("edit"));
		add(editMenu);
		
		// Cut/copy/paste menu items
		JMenuItem subMenuItem = new JMenuItem(new DefaultEditorKit.CutAction());
		subMenuItem.setText(Messages.getString("ServerMenuBar.cut"));
		subMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, shortcutKey));
		editMenu.add(subMenuItem);
		subMenuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
		subMenuItem.setText(Messages.getString("ServerMenuBar.copy"));
		subMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, shortcutKey));
		editMenu.add(subMenuItem);
		subMenuItem = new JMenuItem(new DefaultEditorKit.PasteAction());
		subMenuItem.setText(Messages.getString("ServerMenuBar.paste"));
		subMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, shortcutKey));
		editMenu.add(subMenuItem);

		// Create and add the preferences menu item.
		preferencesMenuItem = new JMenuItem(Messages.getString("preferences"));
		preferencesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.getPreferencesDialog().show();
			}
		});
		// Add item only if not using OSX features
		if (!GlobalProperties.USE_OSX_FEATURES) {
			preferencesMenuItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, shortcutKey));
			editMenu.add(new JSeparator());
			editMenu.add(preferencesMenuItem);
		}
		
		// Session menu
		JMenu sessionMenu = new JMenu(Messages.getString("ServerMenuBar.session"));
		add(sessionMenu);
		
		subMenuItem = new JMenuItem(Messages.getString("ServerMenuBar.restoreSession")
			+ "...");
		sessionMenu.add(subMenuItem);
		subMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restoreSession();
			}
		});
		subMenuItem = new JMenuItem(Messages.getString("ServerMenuBar.backupSession") 
			+ "...");
		sessionMenu.add(subMenuItem);
		subMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				backupSession();
			}
		});
		sessionMenu.addSeparator();
		
		menuItem = new JMenuItem(Messages.getString("ServerMenuBar.resetSession")); 
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int result = JOptionPane.showOptionDialog(
					ServerMenuBar.this,
					new StringBuffer("<html><b>")
							.append(Messages.getString("ServerMenuBar.resetDataQuestion"))
							.append("</b><br><br>")
							.append(Messages.getString("ServerMenuBar.deleteAnswersRatings"))
							.append("</html>").toString(),
					"",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					ServerResources.SERVER_ICON_SMALL,
					new String[] {  Messages.getString("ServerMenuBar.reset"), Messages.getString("ServerMenuBar.dontReset") },  // order of options
					Messages.getString("ServerMenuBar.reset"));
				// only "Reset" (index 0) goes on; closing the dialog cancels too
				if (result != 0) return;

				// Clear the session
				mainFrame.getSession().reset();
			}
		});
		sessionMenu.add(menuItem);
		
		sessionMenu.addSeparator();
		
		//--- Export to PDF --- 
		subMenuItem = new JMenuItem(Messages.getString("exportToPDF") + "...");
		subMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An open export frame is only brought to front. It is not refilled with the
				// current questions.
				if (exportFrame.isShowing())
					exportFrame.show(); // bring to front
				else {
					// Not showing -- show it
					Session s = mainFrame.getSession();
					// Takes array snapshots of both lists. Every element must be a SentQuestion or
					// a StudentQuestion, or toArray throws ArrayStoreException.
					exportFrame.show((SentQuestion[])s.getSentTableModel().getQuestionList()
							.toArray(new SentQuestion[0]),
							(StudentQuestion[])s.getStudentQuestionModel().getQuestionList()
							.toArray(new StudentQuestion[0]));
				}
			}
		});
		sessionMenu.add(subMenuItem);
		
		// Window menu
		JMenu windowMenu = new JMenu(Messages.getString("ServerMenuBar.window"));
		add(windowMenu);
		
		menuItem = new JMenuItem(Messages.getString("studentQuestions"));
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, shortcutKey));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.getStudentQuestionDialog().show();
			}
		});
		windowMenu.add(menuItem);
		
		menuItem = new JMenuItem(Messages.getString("ServerMenuBar.presentationView"));
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, shortcutKey));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.showPresentationFrame();
			}
		});
		windowMenu.add(menuItem);
		
		// Create and add the help menu
		JMenu helpMenu = new JMenu(Messages.getString("help"));
		// Create the about dialog which is triggered by the about menu item
		final AboutDialog aboutDialog = new AboutDialog(mainFrame);	
		aboutMenuItem = new JMenuItem(Messages.getString("about"));
		aboutMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aboutDialog.show();
			}
		});
		// Add item only if not using OSX features
		if (!GlobalProperties.USE_OSX_FEATURES) {
			helpMenu.add(aboutMenuItem);
			// Under OSX features no Help menu is added at all.
			add(helpMenu);
		}
	}
	
	//----------------------------------------------------------------------
	//	--- Recent Files menu ---
	//----------------------------------------------------------------------

	private class RecentFilesMenuItem extends JMenuItem
	{
		public RecentFilesMenuItem(final File file) {
			// The label shows only the file name, so files with the same name in different folders
			// look the same.
			super(file.getName());
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					openFile(file);
				}
			});
		}
	}
	
	/**
	* Clears all menu items in the recent files menu and adds new ones to reflect the
	* file list.
	*/
	private void updateRecentFilesMenu() {
		// The menu is rebuilt from scratch. Null slots are skipped, and each shown file is written
		// back under its list index.
		recentFilesMenu.removeAll();
		File f;
		for (int i = 0; i < recentFiles.size(); i++) {
			if (((f = (File)recentFiles.get(i)) != null)) {
				RecentFilesMenuItem rfmi = new RecentFilesMenuItem(f);
				recentFilesMenu.add(rfmi);
				// Save the recent file in preferences
				try {
					// If the canonical path fails, the menu item is still shown, but that
					// preference slot keeps its old value.
					userPrefs.put("recentFile_"+i, f.getCanonicalPath());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	
	/**
	* Closes active file and sets the working file to null. If an open file has unsaved
	* modifications, asks user whether they want to save or not.
	*/
	protected void newFile() {
		if (!checkUnsavedChangesContinue()) return;

		// The model is replaced before the file and dirty flag are cleared.
		mainFrame.setEditTableModel(new EditQuestionTableModel());
		setCurrentFile(null);
		mainFrame.setDirtyFlag(false);
	}
	
	/**
	* Prompts the user for a filename to open. If an open file has unsaved
	* modifications, asks user whether they want to save or not.
	*/
	protected void openFile() {
		FileDialog dialog = new FileDialog(mainFrame, Messages.getString("ServerMenuBar.openFile"), FileDialog.LOAD);
		dialog.setFilenameFilter(filenameFilter);
		// The modal FileDialog blocks here until the user closes it.
		dialog.show();
		String filename;
		if ((filename = dialog.getFile()) == null) return; // user canceled
		// With no directory, the bare name resolves against the working directory.
		if (dialog.getDirectory() != null)
			filename = dialog.getDirectory() + filename;
		
		File selectedFile = new File(filename);
		openFile(selectedFile);
	}
	
	/**
	* Tries to open the specified file. If an open file has unsaved
	* modifications, asks user whether they want to save or not.
	*/
	protected void openFile(File fileToOpen) {
		// If the user cancels, nothing changes, and the file is not read.
		if (!checkUnsavedChangesContinue()) return;
	
		// Create a new model to store the questions from the file
		final EditQuestionTableModel editTableModel = new EditQuestionTableModel();
		
		try {
			FileIoHandler.readFromFile(fileToOpen, editTableModel);
		} catch (FileIoHandler.FileAccessException ex) {
			DialogFactory.showServerErrorMessage(this, 
				Messages.getString("ServerMenuBar.errorReadingFile") + " \"" + fileToOpen.getName() + "\".",
				ex.getMessage());
			ioLog.error(Messages.getString("ServerMenuBar.errorReadingFile") + " \"" + fileToOpen.getName() + "\".", ex);
			// The questions of a partly read file are opened; otherwise nothing is.
			if (!(ex instanceof FileIoHandler.PartialFileAccessException))
				return;	
		}
			
		// Set tables
		mainFrame.setEditTableModel(editTableModel);
		setCurrentFile(fileToOpen);
		mainFrame.setDirtyFlag(false);	
	}
	
	/**
	* Prompts the user for a filename to append to the current edit table model.
	*/
	protected void appendFile() {
		FileDialog dialog = new FileDialog(mainFrame, Messages.getString("ServerMenuBar.appendFile"), FileDialog.LOAD);
		dialog.setFilenameFilter(filenameFilter);
		dialog.show();
		String filename;
		if ((filename=dialog.getFile()) == null) return; // user canceled
		if (dialog.getDirectory() != null)
			filename = dialog.getDirectory() + filename;

		File fileToOpen = new File(filename);
		try {
			// Reads straight into the current model. A partial read keeps the questions read so
			// far and marks the data dirty. The current file is not changed.
			FileIoHandler.readFromFile(fileToOpen, mainFrame.getEditTableModel());
			mainFrame.setDirtyFlag(true);
		} catch (FileIoHandler.PartialFileAccessException ex) {
			DialogFactory.showServerErrorMessage(this, 
				Messages.getString("ServerMenuBar.errorAppendingFile") + " \""
					+ fileToOpen.getName() + "\".",
				ex.getMessage());
			ioLog.error(Messages.getString("ServerMenuBar.errorAppendingFile") + " \""
					+ fileToOpen.getName() + "\".", ex);
			mainFrame.setDirtyFlag(true);
		} catch (FileIoHandler.FileAccessException ex) {
			DialogFactory.showServerErrorMessage(this, 
				Messages.getString("ServerMenuBar.errorAppendingFile") + " \""
					+ fileToOpen.getName() + "\".",
				ex.getMessage());
			ioLog.error(Messages.getString("ServerMenuBar.errorAppendingFile") + " \""
					+ fileToOpen.getName() + "\".", ex);
		}
	}
	
	/**
	* Saves the model to the specified file.
	* @return Whether the model was saved successfully.
	*/
	protected boolean fileSave(File fileToSave) {
		// Does not change the current file or the recent list. The dirty flag is cleared only on
		// success.
		try {
			FileIoHandler.storeToFile(mainFrame.getEditTableModel(), fileToSave);
		} catch (FileIoHandler.FileAccessException ex) {
			DialogFactory.showServerErrorMessage(this, Messages.getString("ServerMenuBar.errorWritingFile"), ex.getMessage());
			ioLog.error(Messages.getString("ServerMenuBar.errorWritingFile"), ex);
			return false;
		}	
		// Success - changes aren't dirty anymore.
		mainFrame.setDirtyFlag(false);
		return true;
	}
	
	/**
	* Opens a file dialog and gets the output filename. Then saves the model to that file.
	* @return Whether the model was saved successfully.
	*/
	protected boolean fileSaveAs() {
		FileDialog dialog = new FileDialog(mainFrame, Messages.getString("ServerMenuBar.saveQuestions"), FileDialog.SAVE);
		dialog.setFilenameFilter(filenameFilter);
		dialog.show();
		if (dialog.getFile() == null) return false; // user canceled

		// A null directory gives a path relative to the working directory.
		String path = dialog.getDirectory() != null ? dialog.getDirectory() : "";
		path += dialog.getFile();

		// Check if file has the right suffix.
		if (!path.regionMatches(true, path.length() - GlobalProperties.QUESTION_FILE_SUFFIX.length(),
			GlobalProperties.QUESTION_FILE_SUFFIX, 0, GlobalProperties.QUESTION_FILE_SUFFIX.length()))
		{
			// For example, "quiz" becomes "quiz" plus the suffix. A name already ending in the
			// suffix, in any case, is kept.
			path += GlobalProperties.QUESTION_FILE_SUFFIX;
		}

		File fileToSave = new File(path);
		// The file becomes current only after a successful write. A failed Save As leaves the
		// previous file in place.
		if (fileSave(fileToSave)) {
			setCurrentFile(fileToSave);
			return true;
		}
		else // fileSave() failed
			return false;
	}

	//--- Misc.

	/**
	* Asks user whether they want to save changes or not. If they choose save,
	* the save action is performed.
	* @return Whether to continue with the action/method (false if the user
	* canceled).
	*/
	boolean checkUnsavedChangesContinue() {
		// Edits of a question's own fields fire no table event, so the frame's flag misses them.
		if (!mainFrame.getDirtyFlag() && !mainFrame.getEditTableModel().hasDirtyData()) return true;
		
		// Option indexes are 0 Save, 1 Cancel, 2 Don't save. Closing the dialog gives -1, which
		// falls to Cancel.
		int result = JOptionPane.showOptionDialog(
			this,
			new StringBuffer("<html><b>")
					.append(Messages.getString("ServerMenuBar.askSaveChanges"))
					.append("</b><br><br>")
					.append(Messages.getString("ServerMenuBar.changesLost"))
					.append("</html>").toString(),
			"",
			JOptionPane.DEFAULT_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			SERVER_ICON_SMALL,
			new String[] { Messages.getString("ServerMenuBar.save"), Messages.getString("cancel"),
				Messages.getString("ServerMenuBar.dontSave") },  // order of options
			Messages.getString("ServerMenuBar.save"));
		switch (result) {
			case 0:		// Save
				try { Thread.sleep(50); } catch (Exception e) {}
				// Returns the save result, so a failed save or a canceled Save As stops the
				// calling action.
				File f = mainFrame.getSession().getOpenFile();
				if (f != null)
					return fileSave(f);
				else
					return fileSaveAs();
			case 2:		// Don't save
				try { Thread.sleep(50); } catch (Exception e) {}
				return true;
			default:	// Cancel
				return false;
		}
	}
	
	/**
	 * Writes the whole current session. The session suffix is appended when the name lacks it,
	 * compared in lower case.
	 */
	private void backupSession() {
		FileDialog fd = new FileDialog(mainFrame, Messages.getString("ServerMenuBar.backupSession"), FileDialog.SAVE);
		fd.setFilenameFilter(sessionFilenameFilter);
		fd.show();
		if (fd.getFile() == null)
			return;
	
		String filename = (fd.getDirectory() != null ? fd.getDirectory() : "") + fd.getFile();
		// Check file extension
		if (!filename.toLowerCase().endsWith(GlobalProperties.SESSION_FILE_SUFFIX.toLowerCase()))
			filename += GlobalProperties.SESSION_FILE_SUFFIX;
		try {
			SessionManager.saveSession(new File(filename), mainFrame.getSession());
		} catch (Exception ex) {
			DialogFactory.showServerErrorMessage(this, Messages.getString("ServerMenuBar.errorCreatingBackup"), ex.getMessage());
			ioLog.error(Messages.getString("ServerMenuBar.errorSavingSession"), ex);
		}
	}
	
	private void restoreSession() {
		FileDialog fd = new FileDialog(mainFrame, Messages.getString("ServerMenuBar.restoreSession"), FileDialog.LOAD);
		fd.setFilenameFilter(sessionFilenameFilter);
		fd.show();
		if (fd.getFile() == null)
			return;
	
		String filename = (fd.getDirectory() != null ? fd.getDirectory() : "") + fd.getFile();
		// Ask user whether to continue		
		int result = JOptionPane.showOptionDialog(
			this,
			new StringBuffer("<html><b>")
					.append(Messages.getString("ServerMenuBar.replaceSession"))
					.append("</b><br><br>")
					.append(Messages.getString("ServerMenuBar.replaceSessionCmt1"))
					.append("<br>")
					.append(Messages.getString("ServerMenuBar.replaceSessionCmt2"))
				.append("</html>").toString(),
			"",
			JOptionPane.DEFAULT_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			SERVER_ICON_SMALL,
			new String[] { Messages.getString("cancel"), Messages.getString("ServerMenuBar.replace")},  // order of options
			Messages.getString("ServerMenuBar.replace"));
		// only "Replace" (index 1) goes on; Cancel and closing the dialog return
		if (result != 1)
			return;
		// Restore the session
		try {
			// Loading happens only after the user confirms. If loading throws, setSession is never
			// called and the current session stays.
			Session s = SessionManager.loadSession(new File(filename));
			mainFrame.setSession(s);
		} catch (Exception ex) {
			DialogFactory.showServerErrorMessage(this, Messages.getString("ServerMenuBar.errorRestoringSession"), ex.getMessage());
			ioLog.error(Messages.getString("ServerMenuBar.errorRestoringSession"), ex);
		}
	}
	
	// Modifies the current file and the UI elements that relate to it.
	private final void setCurrentFile(File f) {
		mainFrame.getSession().setOpenFile(f);
		mainFrame.setCurrentFile(f);
		if (f == null) {
			saveMenuItem.setEnabled(false);
			return;
		}
		saveMenuItem.setEnabled(true);
		// Add the file to the top of the recent files menu.
		// First look in the list, then add it if we have to.
		if (!recentFiles.contains(f)) {
			// If the list already holds MAX_RECENT_FILES files,
			// remove the last one first, then add the new one.
			if (recentFiles.size() == MAX_RECENT_FILES) {
				// Calls remove(int), which drops the oldest or null slot. For example, [A,B,C,D,E]
				// plus F gives [F,A,B,C,D], and [A,null,null,null,null] plus B gives
				// [B,A,null,null,null].
				recentFiles.remove(MAX_RECENT_FILES - 1);
			}
			recentFiles.add(0, f);
			updateRecentFilesMenu();
		} else {
			// The file is in the list, but re-add it to put at the top of the menu
			if (!f.equals(recentFiles.get(0))) {
				// Not in the first slot, so remove and add to the top.
				recentFiles.remove(f);
				// Moving to the top keeps the size: [A,B,C,D,E] with C reopened gives [C,A,B,D,E].
				recentFiles.add(0, f);
				updateRecentFilesMenu();
			}
		}
	}
	
}
