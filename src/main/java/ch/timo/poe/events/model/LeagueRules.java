/*
 * A named list of LeagueRule items, extending ArrayList.
 */
package ch.timo.poe.events.model;

import java.util.ArrayList;

public class LeagueRules extends ArrayList<LeagueRule> {
}
