/*
 * Drives the sample program as a user would: it runs Sample.main, polls up to 100 times at 100 ms
 * for the showing sample frame, finds the button by a depth-first search, posts one action event
 * and exits once that event has been handled. If no frame appears within about 10 seconds, button
 * stays null and main throws.
 */
package com.ibm.log.samples;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

/**
 * Starts the sample program as a user would, then presses its button once
 * through the AWT event queue and exits when the sample has run.
 */
public final class SampleClicker {

    private SampleClicker() {
    }

    public static void main(String[] args) throws Exception {
        Sample.main(args);
        Button button = null;
        for (int i = 0; i < 100 && button == null; i++) {
            for (Frame frame : Frame.getFrames()) {
                if ("Logging Toolkit Sample Program".equals(frame.getTitle()) && frame.isShowing()) {
                    button = findButton(frame);
                }
            }
            Thread.sleep(100);
        }
        Toolkit.getDefaultToolkit().getSystemEventQueue()
                .postEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
        // The empty task is queued behind the posted event, so when invokeAndWait returns the
        // button's action has already run.
        EventQueue.invokeAndWait(() -> { });
        // An explicit exit is needed because the open frame keeps the AWT threads, and so the JVM,
        // alive.
        System.exit(0);
    }

    /**
     * Searches nested containers depth-first and returns the first button with the matching label,
     * or null if none is found.
     */
    private static Button findButton(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof Button && "Run Logging Sample".equals(((Button) c).getLabel())) {
                return (Button) c;
            }
            if (c instanceof Container) {
                Button b = findButton((Container) c);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
