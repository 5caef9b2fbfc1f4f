package hello;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts HelloMidlet in MicroEmulator without a window, and waits for what the phone shows. */
final class Phone {

    static HelloMidlet start() throws InterruptedException {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "hello.HelloMidlet" });
        HelloMidlet midlet = (HelloMidlet) MIDletBridge.getCurrentMIDlet();
        await(() -> midlet.getDisplay().getCurrent() != null);
        return midlet;
    }

    /** Starts HelloMidlet and waits for the main form that follows the splash screen. */
    static HelloMidlet mainForm() throws InterruptedException {
        HelloMidlet midlet = start();
        await(() -> midlet.getDisplay().getCurrent() == midlet.get_helloForm());
        return midlet;
    }

    /** MicroEmulator changes screens on its own thread: waits up to 10 s for the condition. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
