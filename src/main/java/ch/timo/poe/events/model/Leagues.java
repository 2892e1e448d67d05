/*
 * A named list of leagues, so Gson can be given a concrete class to build.
 */
package ch.timo.poe.events.model;

import java.util.ArrayList;

public class Leagues extends ArrayList<League> {
}
