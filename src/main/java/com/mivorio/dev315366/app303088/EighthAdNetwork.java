package com.mivorio.dev315366.app303088;

/**
 * An inert network: no ad service is built into this app.
 */
final class EighthAdNetwork extends AdNetworkBase {
}
