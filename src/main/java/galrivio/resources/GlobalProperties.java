package galrivio.resources;

/**
 * Stores some global properties of the (whole) application.
 */
public abstract class GlobalProperties {
	public static final String VERSION_STRING = "1.0"; //$NON-NLS-1$

	public static final boolean USE_OSX_FEATURES;

	static {
		// Computed in a static block so that the null checks below run before parsing.
		String osName = System.getProperty("os.name"); //$NON-NLS-1$
		String javaVersion = System.getProperty("java.version"); //$NON-NLS-1$
		// JDK version 1.4 or higher required on OS X
		USE_OSX_FEATURES = (osName != null && osName.indexOf("Mac OS X") != -1 //$NON-NLS-1$
		        && javaVersion != null && javaVersion.length() >= 3 && Double
		        .parseDouble(javaVersion.substring(0, 3)) >= 1.4);
	}

	/**
	 * Unlike the check above, this throws NullPointerException during class initialisation if
	 * os.name is unset.
	 */
	public static final boolean IS_WINDOWS_OS = System.getProperty("os.name").toLowerCase() //$NON-NLS-1$
	        .indexOf("windows") >= 0; //$NON-NLS-1$

	// TODO: Make app command line parameter
	/**
	 * Marker value to identify which application is currently running.
	 */
	public static final int APP_UNKNOWN = 0;

	/** Marker value to identify which application is currently running. */
	public static final int APP_CLIENT = 1;

	/** Marker value to identify which application is currently running. */
	public static final int APP_SERVER = 2;

	/** Default TCP port used by the server */
	public static final int SERVER_PORT = 1981;

	/**
	 * Number of milliseconds the network code waits for the first response from the other
	 * side when creating a connection.
	 */
	public static final int SOCKET_INIT_TIMEOUT = 5000;

	/** Suffix used for files containing exported question sets */
	public static final String QUESTION_FILE_SUFFIX = ".iez"; //$NON-NLS-1$
	/** Suffix for exported or saved sessions */
	public static final String SESSION_FILE_SUFFIX = ".iesn"; //$NON-NLS-1$

	/**
	 * Maximum length of student questions.
	 */
	public static final int MAX_STUDENT_QUESTION_LENGHT = 200;
}
