package com.evdenor.android.util;

/**
 * A team of a scheduled league: its id in the league and its name.
 */
public class FantasyTeam {
    private final int id;
    private final String name;

    public FantasyTeam(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
