/* Stand-in for IBM BPM's process application lifecycle: names shared by the actions. */
package com.ibm.bpm.pal;

public interface Actions {
    /** Keys of the map that getStateAndPossibleActions answers. */
    interface Parameters {
        /** A {@link State}; the stand-in leaves it out. */
        String DynamicState = "DynamicState";
        String RepositoryState = "RepositoryState";
        /** A Set of {@link Action}. */
        String PossibleActions_RepositoryState = "PossibleActions_RepositoryState";
        /** A {@link PALException}, absent when none. */
        String Deployment_Error = "Deployment_Error";
    }
}
