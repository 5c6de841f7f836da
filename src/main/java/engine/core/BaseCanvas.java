package engine.core;

/** Base of the static helper class GameUtils; it holds nothing itself */
public class BaseCanvas {
}
