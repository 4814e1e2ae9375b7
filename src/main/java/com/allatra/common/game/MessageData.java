/*
 * Holds the string constants that name commands and message fields, so the senders and receivers
 * of a message agree on its keys and command values. It has no behaviour; each member is a static
 * field.
 */
package com.allatra.common.game;

public class MessageData {
   
	/**
	 * The fields without final, such as this one and the MSG_ keys, can be reassigned at runtime,
	 * and a change is then seen by every class reading them.
	 */
	public static String COMMAND_LOGIN         = "login";
    public static String COMMAND_DISCONNECT    = "bye"; 
    public static String COMMAND_JOIN          = "join"; 
    public static String COMMAND_LEAVE         = "leave"; 
    public static String COMMAND_LISTGAMES     = "list"; 
    public static String COMMAND_PLAY          = "play"; 
    public static String COMMAND_BACK          = "back"; 
    public static final String COMMAND_CHAT    = "chat";

    public static final String AUTH_TOKEN = "auth";
    public static String MSG_TYPE  = "r_t";    // Type of command
    public static String MSG_DST   = "r_d";    // destination (id of other client/player/game)
    public static String MSG_SRC   = "id";     // source(id of this client/player/game)
    public static String MSG_STATUS = "r_st";     // status
    public static String MSG_DATA = "r_data";      // any data required for the command
    public static String MSG_CLIENT_ID = "r_cid";      // client id
    public static String MSG_UUID = "r_UUID";      // any unique key (GUID) for the command
    
    
    public static final String COMMAND_SERVER_NOTIFY = "notify";
    public static final String COMMAND_CUSTOMSTATUS = "room_status";
    public static final String COMMAND_CUSTOMGAME = "custom_game";
    public static final String COMMAND_INNACTIVE= "inactive";
    public static final String COMMAND_AWAY= "away";
    public static final String COMMAND_UPGRADE= "upgrade";
    public static final String RECEIVED_TIME = "recevied_time";
    public static final String SERVICE = "service";


}
