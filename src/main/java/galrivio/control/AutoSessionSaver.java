package galrivio.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import galrivio.gui.DialogFactory;
import galrivio.model.ServerPreferences;
import galrivio.model.Session;
import galrivio.model.SessionManager;
import galrivio.resources.GlobalProperties;
import galrivio.resources.messages.Messages;

import org.apache.log4j.Logger;

/**
 * Manages the saving of session to backup files in a given period of time.
 * The backup files are saved in a directory specified by the user preference
 * "sessionBackupDir".  The number of backup files kept in rotation is given by
 * {@link #SESSION_COUNT}.
 */
public class AutoSessionSaver implements PropertyChangeListener {
	/** The prefix of the saved session files' names. */
	public static final String NAME_PREFIX = "_GalriVioSessionBackup_";
	/** The suffix of the saved session files' names. */
	public static final String NAME_SUFFIX = GlobalProperties.SESSION_FILE_SUFFIX;

	/**
	 * Matches by name only; file content is checked later with isSessionFile.
	 */
	private FilenameFilter backupFileFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.startsWith(NAME_PREFIX) && name.endsWith(NAME_SUFFIX);
		}
	};

	/** The default number of session to be saved. */
	private static final int SESSION_COUNT = 2;
	/** The directory where the regular backup files should be saved. */
	private File sessionDir;
	/** The session to be backed up. */
	private Session session;
	/** Controls the timer that starts the backup task periodically. */
	private Timer timer = new Timer(true);
	/** The current active backup task, i.e. the one that runs periodically. */
	private BackupTask backupTask;

	/** The logging category of this class. */
	private static final Logger ioLog = Logger.getLogger("galrivio.io");

	/**
	 * setupTask must run before scheduleTask, which does nothing while no task exists. Reading the
	 * directory here may create it or switch it to the home directory.
	 */
	public AutoSessionSaver() {
		// Get the directory for the session backups.
		sessionDir = new File(ServerPreferences.getStringProperty("sessionBackupDir"));

		// Listen to changes.
		ServerPreferences.addPropertyChangeListener("sessionBackupInterval", this);
		ServerPreferences.addPropertyChangeListener("sessionBackupDir", this);

		setupTask();
		scheduleTask();
	}

	public synchronized void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Creates a new backup task that continues after the most recent existing backup file.
	 */
	private synchronized void setupTask() {
		// Get last saved backup file.
		int nextSessionIndex = 0;
		File lastBackupFile = getLatestSessionBackupFile();
		if (lastBackupFile != null) {
			// Extract the number from the file name.
			String fileName = lastBackupFile.getName();
			// The digits between prefix and suffix give the last index. For example
			// "_GalriVioSessionBackup_1.iesn" gives 1, so the next index is 2. This part must be a
			// decimal integer or parseInt throws.
			nextSessionIndex = 1 + Integer.parseInt(fileName.substring(NAME_PREFIX.length(), fileName.length() - NAME_SUFFIX.length()));
		}
		// Wraps indices past the rotation, e.g. 2 becomes 0 with SESSION_COUNT 2.
		if (nextSessionIndex >= SESSION_COUNT) {
			nextSessionIndex = 0;
		}
		backupTask = new BackupTask(SESSION_COUNT, nextSessionIndex);
	}

	/**
	 * Schedules the current backup task periodically, if a positive interval is set.
	 */
	private synchronized void scheduleTask() {
		// The preference is in minutes, e.g. 5 gives 300000 ms. Zero or a negative value leaves
		// the task unscheduled. The first run comes one interval after scheduling.
		int interval = ServerPreferences.getIntProperty("sessionBackupInterval")*60000;
		if (interval > 0 && backupTask != null) {
			timer.schedule(backupTask, interval, interval);
		}
	}

	/**
	 * Cancels the current backup task execution.  The task has to be explicitly rescheduled.
	 */
	private synchronized void cancelTask() {
		if (backupTask != null) {
			backupTask.cancel();
			// A cancelled TimerTask cannot be scheduled again, so a copy that keeps the rotation
			// position takes its place. scheduleTask must follow.
			backupTask = new BackupTask(backupTask);
		}
	}

	private synchronized void changeBackupDir(String oldBackupDirName, String backupDirName) {
		File backupDir = new File(backupDirName);
		// Create the new directory if needed, then move all existing session backup files there.
		backupDir.mkdirs();
		for (File backupFile : getExistingBackupFiles()) {
			File movedBackupFile = new File(backupDir, backupFile.getName());
			try {
				// A failed move is logged and the file stays behind, but the directory is switched
				// anyway.
				if (!backupFile.renameTo(movedBackupFile)) {
					ioLog.error(MessageFormat.format(Messages.getString("AutoSessionSaver.cannotMoveBackup"), backupFile, backupDirName));
				}
			} catch (Exception e) {
				ioLog.error(MessageFormat.format(Messages.getString("AutoSessionSaver.cannotMoveBackup"), backupFile, backupDirName), e);
			}
		}
		// Switch the backup directory referenced by this object.
		sessionDir = backupDir;
	}

	/**
	 * Set just before the preference is reset to the home directory. The next listing returns no
	 * files and clears the flag.
	 */
	boolean changingDirUponError = false;
	/**
	 * List all the files that are evidently backups made by this program.
	 *
	 * @return All existing backup files in the backup directory.
	 */
	private synchronized File[] getExistingBackupFiles() {
		if (changingDirUponError) {
			changingDirUponError = false;
			// We need to stop the recursive loop after the backup directory was switched to the
			// user home directory.
			return new File[0];
		}
		List<File> backupFiles;
		try {
			// If the directory still does not exist, listFiles returns null and Arrays.asList
			// throws, which leads into the catch below.
			if (!sessionDir.isDirectory()) {
				// Creates the directory if this has not happened yet.
				sessionDir.mkdirs();
			}
			// Get a list of all files whose names match the backup file pattern.
			backupFiles = new ArrayList<File>(Arrays.asList(sessionDir.listFiles(backupFileFilter)));
		} catch (Exception e) {
			// This can happen if the user specified a directory that cannot be created (e.g.
			// readonly medium, does not exist at all) through the properties.
			String homeDir = System.getProperty("user.home");
			DialogFactory.showServerErrorMessage(
					null,
					MessageFormat.format(Messages.getString("AutoSessionSaver.backupFolderNotExisting"), sessionDir),
					MessageFormat.format(Messages.getString("AutoSessionSaver.usingOtherFolder"), homeDir));
			// When the following property is changed, this method will be called again by the
			// property change handler, thus we need to stop the recursive loop.
			changingDirUponError = true;
			ServerPreferences.setProperty("sessionBackupDir", homeDir);
			return new File[0];
		}
		// Keep only the files that are valid session files.
		for (Iterator<File> iter = backupFiles.iterator(); iter.hasNext();) {
			// Files that match the name but are not session files are neither rotated nor moved.
			if (!SessionManager.isSessionFile(iter.next())) {
				iter.remove();
			}
		}
		Collections.sort(backupFiles);
		return backupFiles.toArray(new File[0]);
	}

	/**
	 * Return the last backup of a session.
	 *
	 * @return The file that contains most recent backup made.
	 */
	public synchronized File getLatestSessionBackupFile() {
		File[] backupFiles = getExistingBackupFiles();
		File latestBackupFile = null;
		// Returns null when there is no backup. A file whose modification time is 0 is never
		// chosen.
		long lastModified = 0;
		for (int i = 0; i < backupFiles.length; i++) {
			// Look for the backup file that has been modified at the latest time.
			if (backupFiles[i].lastModified() > lastModified) {
				lastModified = backupFiles[i].lastModified();
				latestBackupFile = backupFiles[i];
			}
		}
		return latestBackupFile;
	}

	/**
	 * Saves the current session in the directory specified by the properties.  It is saved in one
	 * of the normal backup files.
	 *
	 * @throws IOException Something went wrong.
	 */
	public synchronized void doManualSessionBackup() throws IOException {
		if (backupTask == null) {
			setupTask();
		}
		// Manual backups advance the same rotation index as the timer.
		backupTask.doNextBackup();
	}

	/**
	 * Executes a periodic backup task.  The next session file is given at construction time,
	 * and the task always saves it in a regular backup filename determined by {@link #NAME_PREFIX}.
	 */
	private class BackupTask extends TimerTask {
		/** The filenames for the backup files. */
		private String[] sessionFileNames;
		/** The index of the next session file to be saved. */
		public int nextSessionIndex;

		/**
		 * Generates a backup task which rotates through <code>sessionCount</code> backup files,
		 * named {@link #NAME_PREFIX} + index + {@link #NAME_SUFFIX}.
		 *
		 * @param sessionCount The number of backup files to be made.
		 * @param nextSessionIndex The index of the next backup file.
		 */
		public BackupTask(int sessionCount, int nextSessionIndex) {
			// Names are fixed by index 0 to sessionCount-1.
			sessionFileNames = new String[sessionCount];
			for (int i = 0; i < sessionCount; ++i) {
				sessionFileNames[i] = NAME_PREFIX + i + NAME_SUFFIX;
			}
			this.nextSessionIndex = nextSessionIndex;
		}

		/**
		 * Creates a new task.
		 *
		 * @param oldTask The original task to be copied; necessary because scheduling a task
		 * requires constructing a new object.
		 */
		public BackupTask(BackupTask oldTask) {
			// Shares the name array with the cancelled task.
			sessionFileNames = oldTask.sessionFileNames;
			nextSessionIndex = oldTask.nextSessionIndex;
		}

		public void run() {
			// Do the backup if the session exists and was modified since the last backup.
			try {
				// Unmodified sessions are skipped, so the rotation only advances on real changes.
				if (session != null && session.isDirty()) {
					doNextBackup();
				}
			} catch (Exception e) {
				ioLog.error(Messages.getString("AutoSessionSaver.couldNotCreateBackup"), e);
			}
		}

		public void doNextBackup() throws IOException {
			// Uses the outer monitor, so sessionDir and the index cannot change mid-save.
			synchronized (AutoSessionSaver.this) {
				// Save the file as the next session to override.  The number always cycles
				// through 0, 1, 2, ...
				SessionManager.saveSession(new File(sessionDir, sessionFileNames[nextSessionIndex]),
				                           AutoSessionSaver.this.session);
				
				// Increase the number by 1 and wrap around to 0 after the last file.
				++nextSessionIndex;
				// With two files the index cycles 0, 1, 0. If saveSession throws, the index stays
				// put and the same file is tried again.
				if (nextSessionIndex == sessionFileNames.length) {
					nextSessionIndex = 0;
				}
			}
		}
	}

	public synchronized void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() != ServerPreferences.getInstance()) {
			// Only take care of changes in the user preferences and not our session.
			return;
		}
		if (evt.getPropertyName().equals("sessionBackupInterval")) {
			// If the interval has changed, the task has to be rescheduled.
			cancelTask();
			scheduleTask();
		} else if (evt.getPropertyName().equals("sessionBackupDir")) {
			// Both old and new values must be non-null here.
			changeBackupDir(evt.getOldValue().toString(), evt.getNewValue().toString());
		}
	}
}
