package galrivio.control;

import static galrivio.control.AutoSessionSaver.NAME_PREFIX;
import static galrivio.control.AutoSessionSaver.NAME_SUFFIX;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import galrivio.model.PreferencesSnapshot;
import galrivio.model.ServerPreferences;
import galrivio.model.Session;
import galrivio.model.SessionFixture;
import galrivio.model.SessionManager;
import galrivio.model.StudentQuestion;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Automatic backups: the rotation of the backup files, the skipping of unchanged sessions and the
 * moving of the backups to another folder. The backup folder is a temporary one and the interval
 * 0 (no timer); both preferences are restored afterwards.
 */
public class AutoSessionSaverTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This test writes the backup folder and interval here directly; both keys are in KEYS, so the
	 * snapshot restores them.
	 */
	private static final Preferences prefs = Preferences.userNodeForPackage(ServerPreferences.class);
	private static final String[] KEYS = { ServerPreferences.SESSION_BACKUP_DIR_PROPERTY,
			ServerPreferences.SESSION_BACKUP_INTERVAL_PROPERTY };
	private static PreferencesSnapshot saved;

	private File dir;
	private Session session;
	private AutoSessionSaver saver;

	@BeforeClass
	public static void setUpClass() throws Exception {
		SessionFixture.init();
		// Taken once, before any test changes the keys, and put back in tearDownClass.
		saved = new PreferencesSnapshot(KEYS);
	}

	@AfterClass
	public static void tearDownClass() throws Exception {
		saved.restore();
	}

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder();
		prefs.put(ServerPreferences.SESSION_BACKUP_DIR_PROPERTY, dir.getPath());
		// Interval 0 starts no timer, so only the explicit calls and the task run by hand write
		// backups.
		prefs.putInt(ServerPreferences.SESSION_BACKUP_INTERVAL_PROPERTY, 0);
		session = SessionFixture.session(null);
		saver = new AutoSessionSaver();
		saver.setSession(session);
	}

	/** Savers of earlier tests still listen to the folder preference: leave them nothing to move. */
	@After
	public void tearDown() {
		for (File f : dir.listFiles()) {
			f.delete();
		}
	}

	/** Backups go to _0, _1, then _0 again; a new saver continues after the latest backup. */
	@Test
	public void backupsRotate() throws Exception {
		saver.doManualSessionBackup();
		assertEquals(names(0), list(dir));
		addStudentQuestion();
		saver.doManualSessionBackup();
		assertEquals(names(0, 1), list(dir));
		addStudentQuestion();
		saver.doManualSessionBackup();
		assertEquals(names(0, 1), list(dir));
		// The fixture session has 2 student questions: the first backup writes 2 to _0, the second
		// 3 to _1, and the third 4 over _0.
		assertEquals(4, studentQuestionsIn(new File(dir, names(0).get(0))));
		assertEquals(3, studentQuestionsIn(new File(dir, names(1).get(0))));
		assertEquals(new File(dir, names(0).get(0)), saver.getLatestSessionBackupFile());

		AutoSessionSaver next = new AutoSessionSaver();
		next.setSession(session);
		addStudentQuestion();
		next.doManualSessionBackup();
		// The new saver starts after the latest backup, _0, so 5 lands in _1.
		assertEquals(5, studentQuestionsIn(new File(dir, names(1).get(0))));
	}

	/** The timer's task saves a session only when it changed since it was last saved. */
	@Test
	public void timerTaskSkipsUnchangedSessions() throws Exception {
		// Reads the private field by name; renaming backupTask breaks this test.
		Field field = AutoSessionSaver.class.getDeclaredField("backupTask");
		field.setAccessible(true);
		TimerTask task = (TimerTask) field.get(saver);
		// Marks the session as saved, so the first run has nothing to write.
		session.wasSaved();
		task.run();
		assertEquals(names(), list(dir));
		addStudentQuestion();
		// This run writes _0 and clears the dirty flag, so the next run writes nothing.
		task.run();
		assertFalse(session.isDirty());
		task.run();
		assertEquals(names(0), list(dir));
	}

	/**
	 * Choosing another folder moves the backups there (a file that only has a backup's name stays)
	 * and later backups go there too.
	 */
	@Test
	public void newFolderGetsTheBackups() throws Exception {
		// Index 7 carries a backup's name but holds no session; it must stay in the old folder.
		FileWriter junk = new FileWriter(new File(dir, NAME_PREFIX + 7 + NAME_SUFFIX));
		junk.write("no session");
		junk.close();
		saver.doManualSessionBackup();
		saver.doManualSessionBackup();
		File other = tmp.newFolder();
		// Changing the preference alone moves the backups; the saver is not called here.
		ServerPreferences.setProperty(ServerPreferences.SESSION_BACKUP_DIR_PROPERTY, other.getPath());
		assertEquals(names(0, 1), list(other));
		assertEquals(names(7), list(dir));

		addStudentQuestion();
		saver.doManualSessionBackup();
		assertEquals(new File(other, names(0).get(0)), saver.getLatestSessionBackupFile());
		// The latest backup was _1, so the next goes to _0, with the fixture's 2 questions plus
		// the one added.
		assertEquals(3, studentQuestionsIn(new File(other, names(0).get(0))));
		// tearDown empties only dir, so this folder is emptied here.
		for (File f : other.listFiles()) {
			f.delete();
		}
	}

	private void addStudentQuestion() throws Exception {
		session.getStudentQuestionModel().studentQuestionReceived(new StudentQuestion("More?"),
				SessionFixture.client(9));
	}

	private static int studentQuestionsIn(File file) throws Exception {
		return SessionManager.loadSession(file).getStudentQuestionModel().getRowCount();
	}

	private static List<String> names(int... indices) {
		String[] names = new String[indices.length];
		for (int i = 0; i < indices.length; i++) {
			names[i] = NAME_PREFIX + indices[i] + NAME_SUFFIX;
		}
		return Arrays.asList(names);
	}

	private static List<String> list(File folder) {
		String[] names = folder.list();
		// File.list returns names in no fixed order, so they are sorted before comparing.
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
