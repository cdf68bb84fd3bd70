/*
 * Receives leaderboard status, once from the remote query and once from the cache.
 */
package com.fendedex.model;

public interface QueryLBoardInf {
    public void remoteCallback(LBoardStatus ls);
    public void cacheCallback( LBoardStatus ls );
}
