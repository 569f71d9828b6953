package dev.tdaily.model;

/** Types of goals a mission can track. */
public enum MissionType {
    /**
     * Mission progress kinds; each constant names the in-game action that is counted toward the
     * goal.
     */
    BLOCK_BREAK,
    MOB_KILL,
    FISH_CATCH,
    DISTANCE,
    CRAFT
}
