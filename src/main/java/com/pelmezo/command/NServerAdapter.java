package com.pelmezo.command;

/**
 * Commands for a box behind the STB north-bound server. That server takes the same UDP command
 * records as the TV server (its heartbeat, ForwardPingTask, matches ViewerPingTask), sent to the
 * locator's address and receive port.
 */
class NServerAdapter extends KtvReporter {
}
