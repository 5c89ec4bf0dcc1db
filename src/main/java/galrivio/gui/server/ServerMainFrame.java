package galrivio.gui.server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import galrivio.control.AutoSessionSaver;
import galrivio.control.ClientEventListener;
import galrivio.gui.DialogFactory;
import galrivio.model.ClientRecord;
import galrivio.model.EditQuestionTableModel;
import galrivio.model.SentQuestionsTableModel;
import galrivio.model.ServerPreferences;
import galrivio.model.ServerStudentQuestionTableModel;
import galrivio.model.Session;
import galrivio.model.SessionManager;
import galrivio.net.ServerDispatcher;
import galrivio.qtypes.QuestionTypeFactory;
import galrivio.resources.GlobalProperties;
import galrivio.resources.ServerResources;
import galrivio.resources.messages.Messages;

import org.apache.log4j.Logger;

/**
 * Main window for the lecturer application; provides the
 * central panel.
 */
public class ServerMainFrame extends JFrame
    implements ClientEventListener, PropertyChangeListener, TableModelListener,
    	ServerResources {

    private Session session;
    private AutoSessionSaver autoSessionSaver;

    private ServerMenuBar menuBar;
    private JTabbedPane tabbedPane = new JTabbedPane();
    private UsePanel usePanel;
    private EditPanel editPanel;
    private JLabel clientCountLabel = new JLabel();
    private PreferencesDialog prefsDialog = new PreferencesDialog();
    private JLabel studentQuestionsLabel = new JLabel();
    private ServerStudentQuestionsDialog studentQuestionDialog;

    // Special widget to simulate the load on the network,
    // both for reception and answer
    Box payloadBox = Box.createHorizontalBox();
    JFormattedTextField receptionPayloadField = new JFormattedTextField(new DecimalFormat("#"));
    JFormattedTextField answerPayloadField = new JFormattedTextField(new DecimalFormat("#"));

	/** true if there were changes in the model to save. */           
	private boolean dirtyFlag = false;
    private Preferences userPrefs =
        Preferences.userNodeForPackage(getClass());

    static {
		// Initialize the question type library
		QuestionTypeFactory.init(GlobalProperties.APP_SERVER);
    }

    // Logger for IO messages and file operations related errors
	private static final Logger ioLog = Logger.getLogger("galrivio.io");

    /**
     * Singleton reference checked by the constructor; a second construction throws
     * IllegalStateException.
     */
    static ServerMainFrame instance = null;

    /**
     * Creates and initialises the main frame.
     */
    public ServerMainFrame() {
        // Only one instance may be created
		if(instance != null)
			throw new IllegalStateException("MainFrame was already instantiated. This must only been done once."); //$NON-NLS-1$
		instance = this;

        this.setIconImage(SERVER_ICON_SMALL.getImage());

        autoSessionSaver = new AutoSessionSaver();

		// if enabled in preferences, try to restore the saved session
		if(ServerPreferences.getBooleanProperty("sessionRestoreOnStartup")) {
			// A failed restore only shows an error and logs it; session stays null and an empty
			// session is created below.
			File lastSession = autoSessionSaver.getLatestSessionBackupFile();
			if(lastSession != null) {
				try {
					session = SessionManager.loadSession(lastSession);
				}
				catch(Exception e) {
					DialogFactory.showServerErrorMessage(this, Messages
							.getString("ServerMainFrame.sessionNotRestored"), //$NON-NLS-1$
						Messages.getString("ServerMainFrame.sessionVersionsCmt1")+ //$NON-NLS-1$
						"<br>"+Messages.getString("ServerMainFrame.sessionVersionsCmt2")); //$NON-NLS-1$ //$NON-NLS-2$
					ioLog.error(Messages.getString("ServerMainFrame.errorWhileRestoringSession")+e.getMessage()); //$NON-NLS-1$
				}
			}
		}
		
		// if it was not possible to restore, create empty session
		if(session == null) {
			ServerStudentQuestionTableModel serverTableModel
				= new ServerStudentQuestionTableModel();
			SentQuestionsTableModel sentQuestionsModel = new SentQuestionsTableModel();
			// Fallback session with fresh empty models and no open file, so later code can rely on
			// session being non-null.
			session = new Session(sentQuestionsModel, serverTableModel, null);
		}

		// set initial session and session listener
		autoSessionSaver.setSession(session);

		// student question panel and dialog (must be available before editPanel and usePanel)
		studentQuestionDialog = 
			new ServerStudentQuestionsDialog(this, session.getStudentQuestionModel());
		
		// GUI panels and their models
		EditQuestionTableModel editTableModel = new EditQuestionTableModel();
		// The student question dialog must exist before these panels are built, and both panels
		// share one edit table model.
		usePanel = new UsePanel(this, editTableModel, session.getSentTableModel());
		editPanel = new EditPanel(this, editTableModel);

        try {
			readPreferences();

			// Network setup may throw IOException; that case is reported as a second server
			// instance and ends the process with exit code 1.
			ServerDispatcher.getInstance().init(this,
				usePanel.getSentTableModel(), session.getStudentQuestionModel(),
				session.getStudentQuestionModel());
			
			// Components and the menu bar are created after the dispatcher is initialised, and
			// before the open file is restored through the menu bar.
			initComponents();
            menuBar = new ServerMenuBar(this);
            this.setJMenuBar(menuBar);
			
			ServerPreferences.addPropertyChangeListener(this);

			// reopen the file that was open in the session
			File openFile = session.getOpenFile();
			if(openFile != null)
				menuBar.openFile(openFile);
            setCurrentFile(openFile);
            
            // Try to set a sensible initial position
            pack();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = getSize();
            // Centres the packed frame, e.g. screen 1280x1024 and frame 800x600 give position
            // (240, 212).
            Dimension prefPosition = new Dimension((screenSize.width - frameSize.width) / 2,
                    (screenSize.height - frameSize.height) / 2);
            if(frameSize.height > screenSize.height)
                frameSize.height = screenSize.height;
            if(frameSize.width > screenSize.width)
                frameSize.width = screenSize.width;
            // Saved size and position from the last exit override the computed defaults; the
            // defaults are only used when no preference exists.
            frameSize.height = userPrefs.getInt("size.height", frameSize.height);
            frameSize.width = userPrefs.getInt("size.width", frameSize.width);
            prefPosition.width = userPrefs.getInt("position.x", prefPosition.width);
            prefPosition.height = userPrefs.getInt("position.y", prefPosition.height);
            
            setLocation(prefPosition.width, prefPosition.height);
            setSize(frameSize);
        }
        catch(IOException e) {
			DialogFactory.showServerErrorMessage(this, Messages
					.getString("ServerMainFrame.cannotStartNetworkError"), //$NON-NLS-1$
					Messages.getString("ServerMainFrame.onlyOneServerInstance")); //$NON-NLS-1$
        	ioLog.error(Messages
					.getString("ServerMainFrame.errorNetworkSetup")+": "+e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			System.exit(1);
        }
        catch(Exception e) {
        	// Any other startup failure is only printed; the frame stays up, possibly without a
        	// menu bar or layout.
        	e.printStackTrace();
        }
    }

	/**
     * Restores user's preferences, saved in exitApplication.
     */
	private void readPreferences() {
		// Payload sizes in kB persisted by exitApplication; 0 when never saved.
		Integer value = new Integer(userPrefs.getInt("receptionPayladKB", 0));
		receptionPayloadField.setValue(value);
		value = new Integer(userPrefs.getInt("answerPayladKB", 0));
		answerPayloadField.setValue(value);
	}
	
    /**
     * Initialises the GUI.
     * This method is called from within the constructor to
     * initialise the dialog.
	 * @throws Exception 
     */
    private void initComponents() throws Exception 
    {
        // Behaviour on close
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Closing goes through exitApplication so the user can cancel, because the default close
        // operation does nothing.
        this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
                exitApplication();
            }
        });
        
        getContentPane().setLayout(new BorderLayout());
        tabbedPane.add(usePanel, Messages.getString("ServerMainFrame.use")); //$NON-NLS-1$
        tabbedPane.add(editPanel, Messages.getString("edit")); //$NON-NLS-1$
        
        getContentPane().add(tabbedPane, BorderLayout.CENTER);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new GridLayout(1, 2));
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        JPanel clientPanel = new JPanel();

        CompoundBorder infoBorder = BorderFactory.createCompoundBorder(
        	BorderFactory.createBevelBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(2, 5, 2, 5)); 

        bottomPanel.add(clientPanel);
        clientPanel.setLayout(new GridLayout(1, 2));
        clientCountLabel.setHorizontalAlignment(JLabel.LEFT);
        clientCountLabel.setBorder(infoBorder);
        updateClientCountLabel();
        clientPanel.add(clientCountLabel);
        
        studentQuestionsLabel.setHorizontalAlignment(JLabel.LEFT);
        studentQuestionsLabel.setBorder(infoBorder);
        updateStudentQuestionLabel();
        
    	// Changes to the student question model update the label and, on Windows, the count file.
    	session.getStudentQuestionModel().addTableModelListener(this);

        clientPanel.add(studentQuestionsLabel);
        
		studentQuestionsLabel.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				String currentText = studentQuestionsLabel.getText();
				if(currentText != null && !currentText.startsWith("<html>"))
				{
					String newText = "<html><u>" + currentText + "</u></html>";
					studentQuestionsLabel.setText(newText);
				}
				studentQuestionsLabel.setForeground(Color.blue);
			}
			public void mouseExited(MouseEvent e) {
				String currentText = studentQuestionsLabel.getText();
				if(currentText != null && currentText.startsWith("<html>"))
				{
					// Removes the 9-character prefix and 11-character suffix added on mouse entry,
					// restoring the plain count text.
					String oldText = currentText.substring(9, currentText.length() - 11);
					studentQuestionsLabel.setText(oldText);
				}
				studentQuestionsLabel.setForeground(SystemColor.textText);
			}
			public void mouseClicked(MouseEvent e) {
				studentQuestionDialog.show();
			}
		});
		
		JPanel payloadPanel = new JPanel();
		// align components left, and do not separate them
		payloadPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		payloadPanel.setBorder(infoBorder);
		payloadPanel.add(payloadBox);
		bottomPanel.add(payloadPanel);
		
		payloadBox.add(new JLabel("Artificial payload: "));
		receptionPayloadField.setColumns(3);
		receptionPayloadField.setHorizontalAlignment(JTextField.RIGHT);
		// Caps each field at its preferred width so the horizontal box does not stretch it.
		receptionPayloadField.setMaximumSize(receptionPayloadField.getPreferredSize());
		payloadBox.add(receptionPayloadField);
		payloadBox.add(new JLabel(" kB on reception and "));
		answerPayloadField.setColumns(3);
		answerPayloadField.setHorizontalAlignment(JTextField.RIGHT);
		answerPayloadField.setMaximumSize(answerPayloadField.getPreferredSize());
		payloadBox.add(answerPayloadField);
		payloadBox.add(new JLabel(" kB on answer."));
		payloadBox.add(Box.createHorizontalGlue());

		// Visibility follows the preference at startup; propertyChange keeps it in sync later.
		payloadBox.setVisible(ServerPreferences.getBooleanProperty("showNwLoadFields"));
    }

	/**
	 * @return Returns the dirty flag. The dirty flag is true when the session
	 * was modified and has to be saved.
	 */
	public boolean getDirtyFlag() {
		return dirtyFlag;
	}

    /**
     * Set the dirty flag to true.
     */
    public void setDirtyFlag() {
    	setDirtyFlag(true);
    }
    
    /**
     * Set the dirty flag and mark the window as modified accordingly.
     */
	void setDirtyFlag(boolean value) {
		// Skips redundant updates so the window-modified client property changes only when the
		// state changes.
		if(value == dirtyFlag)
			return;
		dirtyFlag = value;
		
		// Sets the "windowModified" root pane property, which some look and feels show as an
		// unsaved-changes marker.
		getRootPane().putClientProperty("windowModified", value);
	}

    /**
     * Returns a reference to the server menu bar.
     * 
     * @return the JMenuBar belonging to the main GUI.
     */
    public ServerMenuBar getServerMenuBar() {
    	return menuBar;
    }
    
    /**
     * Returns the preference dialog.
     * @return preference dialog instance
     */
    public PreferencesDialog getPreferencesDialog() {
        return prefsDialog;
    }

	/**
	 * @return Returns the studentQuestionDialog.
	 */
	public ServerStudentQuestionsDialog getStudentQuestionDialog() {
		return studentQuestionDialog;
	}
	
    /**
     * Updates the label showing the number of connected clients.
     */
    private void updateClientCountLabel() {
    	// Posted to the event thread because client connect and disconnect callbacks may arrive
    	// from other threads.
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
				clientCountLabel.setText(MessageFormat.format(
					Messages.getString("ServerMainFrame.clientsConnected"), new Object[] { //$NON-NLS-1$
						new Integer(ServerDispatcher.getInstance().getClientCount())
					} 
				) );
    		}
    	});
        
    }

    /**
     * Updates the client count label and sends all pending questions to
     * late-joiners.
     */
    public void clientConnected(ClientRecord client) {
        updateClientCountLabel();
        // Late-joining clients receive questions that are still pending.
        session.getSentTableModel().sendPendingQuestionsTo(client);
    }

    /**
     * Updates the client count label.
     */
    public void clientDisconnected(ClientRecord client) {
        updateClientCountLabel();
    }

    /**
     * Listener for properties from ServerPreferences.
     */
    public void propertyChange(PropertyChangeEvent ev) {

    	// react on changes of the server preferences
		if(ev.getSource() == ServerPreferences.getInstance()) {

			if(ev.getPropertyName().equals("showNwLoadFields")) {
				// Revalidate and repaint are needed so the layout reflects the shown or hidden box
				// at once.
				payloadBox.setVisible( ((Boolean)ev.getNewValue()).booleanValue() );
		    	payloadBox.revalidate();
		    	this.repaint();
			}
		}
    }

	void setEditTableModel(EditQuestionTableModel model) {
		editPanel.setEditTableModel(model);
		usePanel.setEditTableModel(model);
	}
	
	EditQuestionTableModel getEditTableModel() {
		return editPanel.getEditTableModel();
	}

    /**
	 * @return Returns the current session.
	 */
	public Session getSession() {
    	return session;
	}
	/**
	 * @param session Sets the session, e.g. after loading a session.
	 */
	public void setSession(Session session) {
		// update models dependent from memory model in session
		studentQuestionDialog.setTableModel(session.getStudentQuestionModel());
		usePanel.setSentTableModel(session.getSentTableModel());
		// the status bar counts the questions of the new session
		this.session.getStudentQuestionModel().removeTableModelListener(this);
		session.getStudentQuestionModel().addTableModelListener(this);
		this.session = session;
		updateStudentQuestionLabel();

		// restore editing file (set in menuBar and MainFrame)
		File openFile = session.getOpenFile();
        if (openFile != null)
            menuBar.openFile(openFile);

		// set session model to saver (listener)
    	autoSessionSaver.setSession(session);
	}
	
    void setCurrentFile(File currentFile) {
        if (currentFile == null) {
            this.setTitle(Messages.getString("ServerMainFrame.untitled")); //$NON-NLS-1$
        }
        else {
            this.setTitle(currentFile.getName());
        }
    }
  
    /**
     * TableModelListener waiting for model changes. 
     * Writes the number of questions to a file when running on Windows.
     */
	public void tableChanged(TableModelEvent e) {
		updateStudentQuestionLabel();
		// The question count file is only written on Windows.
		if(GlobalProperties.IS_WINDOWS_OS)
			writeQuestionInfoFile();
	}
	

	private void writeQuestionInfoFile() {
		if(!STUDENT_QUESTION_INFO_FILE.exists())
			ioLog.info(Messages.getString("ServerMainFrame.questionCountFileCmt1") //$NON-NLS-1$
				+STUDENT_QUESTION_INFO_FILE+Messages
					.getString("ServerMainFrame.questionCountFileCmt2")); //$NON-NLS-1$
		FileWriter writer = null;
		try {
			writer = new FileWriter(STUDENT_QUESTION_INFO_FILE);
			// Overwrites the file with just the current row count as decimal text, e.g. "3".
			writer.write(String.valueOf(session.getStudentQuestionModel().getRowCount()));
			writer.flush();
		}
		catch(IOException e) {
			ioLog.error(Messages.getString("ServerMainFrame.errorWritingCount") //$NON-NLS-1$
				+STUDENT_QUESTION_INFO_FILE+": "+e.getMessage()); //$NON-NLS-1$
			// The finally block below still runs, so the early return skips only the deleteOnExit
			// registration.
			if(writer == null)
				return;
		} finally {
			if(writer != null) {
				try {
					writer.close();
				}
				catch(IOException e) {
					ioLog.error(Messages.getString("ServerMainFrame.errorClosingFile") //$NON-NLS-1$
						+STUDENT_QUESTION_INFO_FILE+": "+e.getMessage()); //$NON-NLS-1$
				}
			}
		}
		
		try {
			// Registers the file for removal when the JVM exits; it is registered again on each
			// change.
			STUDENT_QUESTION_INFO_FILE.deleteOnExit();
		}
		catch(SecurityException e) {
			ioLog.error(Messages.getString("ServerMainFrame.deleteOnExitDenied") //$NON-NLS-1$
				+STUDENT_QUESTION_INFO_FILE+": "+e.getMessage()); //$NON-NLS-1$
		}
	}
	
    public void updateStudentQuestionLabel() {
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			int questionCount = session.getStudentQuestionModel().getRowCount();
    			String text = 
    				(questionCount == 1)? 
					Messages.getString("ServerMainFrame.studentQuestion") //$NON-NLS-1$
					: MessageFormat.format( 
						Messages.getString("ServerMainFrame.studentQuestions"), new Object[] { //$NON-NLS-1$
							new Integer(questionCount) } );
				studentQuestionsLabel.setText(text);
    		}
    	});
    }
    
    /**
     * Clean-up and close the application.
     */
    private void exitApplication() {

    	if(!menuBar.checkUnsavedChangesContinue())
    		return;

		if(ServerPreferences.getBooleanProperty("sessionBackupOnExit")) {
			try {
				// If the backup fails, only "Quit" (index 0) goes on, and marks the session saved so
				// the unsaved-data warning below is skipped; Cancel and closing the question return.
				autoSessionSaver.doManualSessionBackup();
			}
			catch(IOException e) {
				ioLog.error(Messages.getString("ServerMainFrame.errorSaveOnExit"), e); //$NON-NLS-1$
				if(0 != JOptionPane.showOptionDialog(this, 
					"<html><b>"+Messages.getString("ServerMainFrame.sessionSaveError")+":</b><br>"+ //$NON-NLS-1$ //$NON-NLS-2$
					"\""+e.getMessage()+"\"<br><br>" //$NON-NLS-1$ //$NON-NLS-2$
					+Messages.getString("ServerMainFrame.quitWithoutSaveQuestion")+"</html>", //$NON-NLS-1$ //$NON-NLS-2$
					"", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, //$NON-NLS-1$
					SERVER_ICON_SMALL, new String[] {
						Messages.getString("quit"), Messages.getString("cancel") }, Messages.getString("cancel")))  //$NON-NLS-1$ //$NON-NLS-2$
					return;
				else
					// manually set session to saved
					session.wasSaved();
			}
		}

    	// warn about unsaved session data; only "Quit" (index 0) goes on
    	if(session.isDirty() && 0 != JOptionPane.showOptionDialog(this, 
    		"<html><b>"+Messages.getString("ServerMainFrame.unsavedSessionData")+"</b><br><br>"+ //$NON-NLS-1$ //$NON-NLS-2$
    		Messages.getString("ServerMainFrame.quitWithoutSaveQuestion")+"</html>", //$NON-NLS-1$ //$NON-NLS-2$
    		"", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,  //$NON-NLS-1$
    		SERVER_ICON_SMALL, new String[] {
				Messages.getString("quit"), Messages.getString("cancel") }, Messages.getString("cancel"))) //$NON-NLS-1$ //$NON-NLS-2$
    	    return;

        //Save frame positions and sizes

    	if(userPrefs != null) {
            // Geometry and payload values are read back by the constructor and readPreferences on
            // the next start.
            userPrefs.putInt("size.height", this.getHeight());
            userPrefs.putInt("size.width", this.getWidth());
            userPrefs.putInt("position.x", this.getX());
            userPrefs.putInt("position.y", this.getY());

            // Assumes both fields hold Number values; readPreferences always sets Integer.
            userPrefs.putInt("receptionPayladKB", ((Number)receptionPayloadField.getValue()).intValue());
            userPrefs.putInt("answerPayladKB", ((Number)answerPayloadField.getValue()).intValue());
    	}

        // Quitting is certain now, so the clients are disconnected.
        ServerDispatcher.getInstance().shutdown();

        Logger.getLogger("galrivio").info(Messages.getString("ServerMainFrame.quittingServerGUI")); //$NON-NLS-1$

        System.exit(0);
    }



	public void showPresentationFrame() {
		// -1 is passed through to the use panel unchanged.
		this.usePanel.showPresentationFrame(-1);
	}


}
