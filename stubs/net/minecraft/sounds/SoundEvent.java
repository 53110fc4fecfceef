// Stand-in for Minecraft's SoundEvent: a kind of sound (there is no audio here).
package net.minecraft.sounds;

public class SoundEvent {
}
