// Stand-in for NeoForge's FMLCommonSetupEvent: the setup step after registration.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    /** The game runs queued work on its main thread; here that is the loading thread, at once. */
    public void enqueueWork(Runnable work) { work.run(); }
}
