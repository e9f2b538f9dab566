package com.ibm.license.mgmt.util.constants;

import com.ibm.license.mgmt.copyright.Copyright;

public interface ReturnCodes {
	String COPYRIGHT = Copyright.COPYRIGHT;	
	// ***********************************************************
	int NO_ERROR=0; // normal completion
	int NEW_AGENT=1; // node (or agent) unknown -> automatically created
	int CATALOG_UP_TO_DATE=2; // this catalog has already been successfully imported
	int FILE_UP_TO_DATE=3; // this file has already been successfully imported
	// ***********************************************************
	int RESET_HW=510; // transfer later and force a hw scan before next catalog upload
	int SEND_FILE_LATER=511; // processing paused: resend the same order later
	
	int UNKNOWN_AGENT=-1;
	int UNKNOWN_DIVISION=-2;
	int UNKNOWN_NODE=-3;
	int OBSOLETE_SCAN=-4;
	int UPGRADE_NOT_NEEDED=-5;
	int UPGRADE_NOT_FOUND=-6;
	int UPGRADE_NOT_IN_TIME=-7;
	int UNKNOWN_SERVER=-501;
	int UNPLUGGED_AGENT=-502;
	int ILLEGAL_UPDATE=-503;
	int UNKNOWN_COMMAND=-504;
	int ORDER_FORCED=-505;
	int TRY_AGAIN=-506;
	int RESULT_TOO_LARGE=-507;
	int AUTHENTICATION_FAILED=-508;
	int UNKNOWN_ORG=-509;
	int PACKET_ALREADY_RECEIVED=-8;
    int CATALOG_HASH_MISMATCH=-9;
    int CATALOG_TIME_MISMATCH=-10;
    int FORCE_DENIED_PLUGIN=-11;
	int UNKNOWN_AGENT_PARAMETERS=-701;
	int SHARED_DISK_NOT_DISCOVERED=-800;

	// ***********************************************************
	int FILE_NOT_READY=-801;
	int UNKNOWN_FILE=-802;
	int UNKNOWN_FILETYPE=-803;
	int WRONG_FILE_CONTENT=-804;
	// ***********************************************************
	int INTERNAL_ERROR=-999;


	
	// ***********************************************************
	// Return codes relate to failed mutual authentication attempt
	int AUTHENTICATION_FAILED_NO_SECURE_CHANNEL=-600; // agent or server UUID not sent
	int AUTHENTICATION_FAILED_SSL_PRIVATE_CERT_MISSING=-601; // SSL private certificate missing
	int AUTHENTICATION_FAILED_ORGANIZATION_CERT_MISMATCH=-602; // server gms files have "support" key, but agent gms file don't
	int AUTHENTICATION_FAILED_ID_CERT_MISMATCH=-603; // id certificate mismatch
	int AUTHENTICATION_FAILED_ORGANIZATION_MISMATCH=-604; // GMS id.cert was received by server but text content does not match expected value
	// When those error codes are returned agent should change their status to not connected and delete all information
	// about last_ok_server in variable.txt file
	// ***********************************************************	
}
