package com.mivorio.dev315366.app303088;

/**
 * Declares no methods, so implementations have nothing to define.
 */
public interface StateListener {
}
