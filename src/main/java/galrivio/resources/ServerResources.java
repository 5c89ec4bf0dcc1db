package galrivio.resources;

import java.awt.Image;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

import galrivio.resources.messages.Messages;

/**
 * Contains global information and resources used by the server application.
 */
public interface ServerResources {
	/**
	 * The images are resolved relative to the package of ServerResourcesHelper. A missing file
	 * makes getResource return null, and the ImageIcon constructor then fails when the interface
	 * is initialised.
	 */
	public static final ImageIcon STATE_RESENDING_ICON = new ImageIcon(ServerResourcesHelper.class
	        .getResource("images/green-wave-light.png")); //$NON-NLS-1$

	public static final ImageIcon STATE_OPEN_ICON = new ImageIcon(ServerResourcesHelper.class
	        .getResource("images/green-light.png")); //$NON-NLS-1$

	public static final ImageIcon STATE_CLOSED_ICON = new ImageIcon(ServerResourcesHelper.class
	        .getResource("images/red-light.png")); //$NON-NLS-1$

	public static final ImageIcon SERVER_ICON_BIG = new ImageIcon(ServerResourcesHelper.class
	        .getResource("images/server-icon.png")); //$NON-NLS-1$

	/**
	 * The big icon scaled to half its width. A height of -1 keeps the aspect ratio, so a
	 * 64-pixel-wide icon becomes 32 pixels wide.
	 */
	public static final ImageIcon SERVER_ICON_SMALL = new ImageIcon(SERVER_ICON_BIG.getImage()
	        .getScaledInstance(SERVER_ICON_BIG.getIconWidth() / 2, -1, Image.SCALE_SMOOTH));

	public static final ImageIcon EMPTY_BOX_ICON = new ImageIcon(ServerResourcesHelper.class
	        .getResource("images/empty_box.png")); //$NON-NLS-1$

	public static final ImageIcon TICKED_BOX_ICON = new ImageIcon(ServerResourcesHelper.class
	        .getResource("images/ticked_box.png")); //$NON-NLS-1$

	/** The symbol for the copyright character unicode U+00A9 */
	public final static char COPYRIGHT_CHAR = '\u00A9';

	/**
	 * The localized mean symbol, used to indicate the mean value of a measured value.
	 */
	final static String MEAN_ABBREV = Messages.getString("ServerResources.meanSymbol"); //$NON-NLS-1$

	/** The localized standard deviation symbol, used similar to MEAN_ABBREV */
	final static String STDEV_ABBREV = Messages.getString("ServerResources.stddevSymbol"); //$NON-NLS-1$

	/**
	 * Null if the file is missing; loading is left to the user of this URL.
	 */
	static final URL LOG4J_PROPERTIES_URL = ServerResourcesHelper.class
	        .getResource("config/log4j.properties"); //$NON-NLS-1$

	/**
	 * A hidden file in the system temporary directory. It is shared by every run on the machine
	 * that uses the same tmpdir.
	 */
	static final File STUDENT_QUESTION_INFO_FILE = new File(System
	        .getProperty("java.io.tmpdir"), ".#galrivio_stud_qst"); //$NON-NLS-1$ //$NON-NLS-2$
}
