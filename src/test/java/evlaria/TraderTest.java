/*
 * End-to-end tests that drive the running program through its window. A class-level setup launches
 * mainentry.main once and finds its showing frame. Before each test, a new Python server process
 * starts and the test waits for the holding label to read empty. Tests click buttons by their text
 * on the Swing event thread and poll the labels for the expected text. The one window is shared by
 * all tests, so only the per-test server restart resets the account.
 */
package evlaria;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the program as a user does, mainentry.main with its window and poll loop, against the
 * stand-in server stubs/tda_stub.py, started anew with an empty account for each test. The quote's
 * spread is wider than the 0.21 offset, so an order priced off the wrong side does not fill.
 */
public class TraderTest {

	/**
	 * The formats differ: the empty account shows integer zeros with three spaces, while a holding
	 * after an order shows decimals with two spaces, and labels must match exactly.
	 */
	private static final String NONE = "LPos: 0   SPos: 0", LONG = "LPos: 100.0  SPos: 0.0",
			SHORT = "LPos: 0.0  SPos: 100.0";
	private static JFrame window;
	private Process stub;

	@BeforeClass
	public static void startProgram() throws Exception {
		Thread program = new Thread(() -> mainentry.main(new String[0]));
		// Daemon, so the JVM can exit after the tests even though the program's poll loop never
		// returns.
		program.setDaemon(true);
		program.start();
		// Up to 200 tries of 50 ms, about ten seconds; if no frame shows, window stays null and
		// every test fails when it uses it.
		for (int i = 0; i < 200 && window == null; i++) {
			Thread.sleep(50);
			window = (JFrame) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().orElse(null);
		}
	}

	@Before
	public void startStub() throws Exception {
		Path quote = Files.createTempFile("quote", ".json");
		Files.writeString(quote, "{\"SPY\": {\"assetType\": \"ETF\", \"symbol\": \"SPY\", "
				+ "\"bidPrice\": 449.50, \"askPrice\": 450.00, \"lastPrice\": 449.753}}");
		stub = new ProcessBuilder("python3", "stubs/tda_stub.py", quote.toString())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the process writes its first line of output; the line's text is ignored.
		new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		// Label 0 is the holding; reading NONE confirms the program has polled the new empty
		// account.
		await(() -> label(0).getText(), NONE);
	}

	@After
	public void stopStub() throws Exception {
		stub.destroy();
		stub.waitFor();
	}

	@Test
	public void startShowsQuoteAndHolding() throws Exception {
		assertEquals("SPY Reversal Hunter    v1", window.getTitle());
		await(() -> label(1).getText(), "SPY: 449.75 B: 449.5 A: 450.0");
	}

	@Test
	public void longBuysAndShortSells100() throws Exception {
		click("Long", LONG);
		click("Short", NONE);
		click("Short", SHORT);
	}

	@Test
	public void reverseTurnsTheHolding() throws Exception {
		click("Reverse", null);
		click("Long", LONG);
		click("Reverse", SHORT);
		click("Reverse", LONG);
	}

	@Test
	public void flatClosesTheHolding() throws Exception {
		click("Flat", null);
		click("Long", LONG);
		click("Flat", NONE);
		click("Short", SHORT);
		click("Flat", NONE);
	}

	/**
	 * The index counts only JLabels in content-pane order, so 0 is the holding and 1 the quote;
	 * reordering the layout shifts them.
	 */
	private static JLabel label(int index) {
		return (JLabel) Arrays.stream(window.getContentPane().getComponents())
				.filter(JLabel.class::isInstance).toArray(Component[]::new)[index];
	}

	/** Clicks a button and waits for the holding shown; null: no order, so none stays shown. */
	private static void click(String text, String holding) throws Exception {
		JButton button = (JButton) Arrays.stream(window.getContentPane().getComponents())
				.filter(c -> c instanceof JButton && ((JButton) c).getText().equals(text)).findFirst().get();
		// Only a MOUSE_CLICKED event is sent, with no press or release; invokeAndWait runs it on
		// the event thread and returns after dispatch.
		SwingUtilities.invokeAndWait(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1)));
		if (holding == null) {
			// The 2.5 second wait gives the poll loop time to show any order before checking that
			// the holding is still empty.
			Thread.sleep(2500);
			assertEquals(NONE, label(0).getText());
		} else {
			await(() -> label(0).getText(), holding);
		}
	}

	private static void await(Supplier<String> actual, String expected) throws InterruptedException {
		// Up to 200 tries of 50 ms; the final assert reports the last value read if it never
		// matched.
		for (int i = 0; i < 200 && !expected.equals(actual.get()); i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, actual.get());
	}
}
