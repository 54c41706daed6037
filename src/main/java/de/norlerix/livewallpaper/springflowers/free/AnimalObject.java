package de.norlerix.livewallpaper.springflowers.free;

/**
 * An animal of the scene. This free variant shows none, so the renderer's field stays null.
 */
public class AnimalObject {
}
