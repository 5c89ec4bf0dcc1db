/*
 * Opens a standalone window for trying Swing layouts: a tabbed pane at the top, a snapping slider
 * in the middle and a label at the bottom, all inside a 20-pixel empty border.
 */
package galrivio.test;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * A test class for layout experimenting.
 */
public class GUITester extends JFrame implements ScrollPaneConstants,
        SwingConstants {

	public static void main(String[] args) {
		(new GUITester()).initGUI();
	}

	private void initGUI() {
		setTitle("GUITester Titel");
		// Closing the window ends the JVM.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		JTabbedPane tabs = new JTabbedPane();
		tabs.add(new JButton("First tab"), "Use");
		// The scroll bar constants come unqualified through the implemented ScrollPaneConstants;
		// the vertical bar is always shown and the horizontal one never.
		tabs.add(new JScrollPane(new JTextPane(), VERTICAL_SCROLLBAR_ALWAYS,
		        HORIZONTAL_SCROLLBAR_NEVER), "Edit");
		mainPanel.add(tabs, BorderLayout.NORTH);

		// Range 1 to 6, starting at 3; tick spacing 1 with snapping allows only whole values.
		JSlider slider = new JSlider(JSlider.HORIZONTAL, 1, 6, 3);
		slider.setMajorTickSpacing(1);
		slider.setSnapToTicks(true);
		slider.setPaintLabels(true);
		slider.setPaintTicks(true);
		mainPanel.add(slider, BorderLayout.CENTER);
		
		JLabel bottomLabel = new JLabel("Automode");
		mainPanel.add(bottomLabel, BorderLayout.SOUTH);

		mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		// pack sizes the frame to its children's preferred sizes before it is shown.
		pack();
		setVisible(true);
	}
}
