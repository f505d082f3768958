/*
 * Stand-in for IBM BPM's process application lifecycle: names shared by the actions.
 */
package com.ibm.bpm.pal;

public interface Actions {

    /** Keys of the map that getStateAndPossibleActions answers. */
    interface Parameters {
        /** The state the server reports ({@link State}); the stand-in leaves it out. */
        String DynamicState = "DynamicState";
        /** The state recorded in the repository ({@link State}). */
        String RepositoryState = "RepositoryState";
        /** The actions that state allows (a Set of {@link Action}). */
        String PossibleActions_RepositoryState = "PossibleActions_RepositoryState";
        /** The failure of the last deployment (a {@link PALException}), absent when none. */
        String Deployment_Error = "Deployment_Error";
    }
}
