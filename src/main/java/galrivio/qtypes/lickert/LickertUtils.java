package galrivio.qtypes.lickert;

import javax.swing.JSlider;

/**
 * Helpers shared by the Lickert panels.
 */
public class LickertUtils {
	private LickertUtils() {
	}

	/**
	 * Makes the slider show whole numbers: a tick and a label at each value, snapping to them.
	 * The labels follow later changes of the slider's range.
	 */
	public static void initSlider(JSlider slider) {
		// Spacing 1 gives one tick and one label per whole value, for example six of each on a 1
		// to 6 scale.
		slider.setMajorTickSpacing(1);
		slider.setSnapToTicks(true);
		slider.setPaintLabels(true);
		slider.setPaintTicks(true);
	}
}
