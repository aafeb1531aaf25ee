/*
 * Runs Swing work from the test thread and answers the modal dialogs that the code under test
 * opens. call and run execute on the event thread and wait, rethrowing any failure as
 * IllegalStateException. later and click only queue the work, so a modal dialog it opens does not
 * block the test. waitFor polls a condition on the event thread every 50 ms until TIMEOUT_MS.
 * dialog, option, input and chooseFile are built on it to find a showing dialog and answer it. The
 * usual order is to click a button and then answer what it opens.
 */
package com.selsalor.karaoke.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: drives the programs' own components on the event thread, and finds and answers the
 * modal dialogs they open.
 */
public final class Gui {

    /**
     * Shared by every waitFor, and so by dialog, option, input and chooseFile.
     */
    private static final long TIMEOUT_MS = 20000;

    private Gui() {
    }

    /** Runs on the event thread and waits for it. */
    public static <T> T call(Callable<T> c) {
        // invokeAndWait throws when called from the event thread itself, so the callable runs
        // directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return c.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        AtomicReference<T> result = new AtomicReference<>();
        // Exceptions from c are caught inside the runnable and rethrown after invokeAndWait
        // returns, so they reach the test thread as the cause of an IllegalStateException.
        AtomicReference<Exception> error = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    error.set(e);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    public static void run(Runnable r) {
        call(() -> {
            r.run();
            return null;
        });
    }

    /** Starts an action that may open a modal dialog, without waiting for it. */
    public static void later(Runnable r) {
        // Returns at once; a following dialog or option call then waits for and answers any modal
        // it opens.
        SwingUtilities.invokeLater(r);
    }

    public static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // The condition is read on the event thread through call. The deadline is checked only
        // after a false result, so the condition is always tried at least once; one that turns
        // true after about 1 s takes about 20 polls.
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns early, so a waitFor loop then polls faster.
            Thread.currentThread().interrupt();
        }
    }

    /** The first component of the type under root that the predicate accepts, or null. */
    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> p) {
        // Depth-first and root first, so the first match in component order wins.
        if (type.isInstance(root) && p.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                T found = find(c, type, p);
                if (found != null) {
                    return found;
                }
            }
        }
        // Only reached when no child matched; a JMenu's popup menu is not among its children, so
        // its items are searched through getPopupMenu.
        if (root instanceof javax.swing.JMenu) {
            return find(((javax.swing.JMenu) root).getPopupMenu(), type, p);
        }
        return null;
    }

    public static <T extends Component> T find(Component root, Class<T> type) {
        return find(root, type, c -> true);
    }

    public static AbstractButton button(Component root, String text) {
        // The search runs on the event thread, and text.equals never matches a button whose text
        // is null.
        AbstractButton b = call(() -> find(root, AbstractButton.class, x -> text.equals(x.getText())));
        if (b == null) {
            throw new AssertionError("No button " + text);
        }
        return b;
    }

    /** Clicks the button later, as a user would, so a modal dialog it opens does not block. */
    public static void click(Component root, String text) {
        AbstractButton b = button(root, text);
        // The lookup happens now, and any missing button fails here, but the click is queued so a
        // modal it opens cannot block the caller.
        later(b::doClick);
    }

    /** Waits for a showing dialog that the predicate accepts. */
    public static JDialog dialog(Predicate<JDialog> p, String what) {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor(() -> {
            // getWindows also returns hidden and disposed windows, so isShowing filters them out;
            // the first match in getWindows order is kept.
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && p.test((JDialog) w)) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        }, what);
        return found.get();
    }

    public static JDialog dialog(Class<? extends JDialog> type) {
        return dialog(type::isInstance, type.getSimpleName());
    }

    /** Waits for an option pane whose message or title holds text, and presses its button. */
    public static JDialog option(String text, String button) {
        // The match is on the dialog title or on the message turned into a String, so a message
        // that is not text is compared through its toString.
        JDialog d = dialog(w -> {
            JOptionPane pane = find(w, JOptionPane.class);
            return pane != null && (w.getTitle().contains(text) || String.valueOf(pane.getMessage()).contains(text));
        }, "option pane " + text);
        // Waiting for the pane to close keeps a following option call from finding the same dialog
        // again.
        click(d, button);
        waitFor(() -> !d.isShowing(), "option pane to close");
        return d;
    }

    /** Answers an input pane with the text. */
    public static void input(String text, Object value) {
        JDialog d = dialog(w -> {
            JOptionPane pane = find(w, JOptionPane.class);
            return pane != null && String.valueOf(pane.getMessage()).contains(text);
        }, "input pane " + text);
        // The pane's input value is set and the dialog disposed without pressing a button, so the
        // value is what the pane holds when its modal show returns.
        run(() -> {
            find(d, JOptionPane.class).setInputValue(value);
            d.dispose();
        });
    }

    /** Answers the file chooser that is showing with the file. */
    public static void chooseFile(File file) {
        JDialog d = dialog(w -> find(w, JFileChooser.class) != null, "file chooser");
        run(() -> {
            JFileChooser chooser = find(d, JFileChooser.class);
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as if its approve button were pressed; unlike
            // option, nothing waits for it to close.
            chooser.approveSelection();
        });
    }

    public static void pressKey(Component target, int keyCode, char keyChar) {
        run(() -> {
            long now = System.currentTimeMillis();
            // Dispatched straight to target, bypassing focus, all with the same time and no
            // modifiers; a space gives pressed, typed and released, while CHAR_UNDEFINED skips
            // typed.
            target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, now, 0, keyCode, keyChar));
            if (keyChar != KeyEvent.CHAR_UNDEFINED) {
                target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, keyChar));
            }
            target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_RELEASED, now, 0, keyCode, keyChar));
        });
    }

    /** A field of the object, read through reflection. */
    public static Object field(Object o, String name) {
        // Walks from the object's class up to Object, so a field declared in a subclass hides one
        // of the same name higher up.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name);
    }

    /** Closes every window still showing. */
    public static void disposeAll() {
        run(() -> {
            // Disposes every window known to the toolkit, hidden ones too, so no dialog carries
            // into the next test.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }
}
