/*
 * Detects the operating system by matching the lower-cased os.name property against each
 * constant's substrings in declaration order, and caches the first match.
 */
package fenlevio;

public enum OS {
	
	WINDOWS("win"),
	MAC ("mac"),
    UNIX("nix", "nux", "aix"),
    SOLARIS("sunos"),
    UNKNOWN(null);

	private static String currentOSname = System.getProperty("os.name").toLowerCase();
	private static OS currentOS;
	
    private String[] characteristicStringsForOs;
    
    OS(String...characteristicStringsForOs) {
       this.characteristicStringsForOs = characteristicStringsForOs; 
    }

    public boolean isCurrentSystem() {
    	return this.equals(OS.getCurrentSystem());
    }

    public static OS getCurrentSystem(){
    	
    	if(currentOS != null){
    		return currentOS;
    	}
    	
    	// For example, "windows 10" contains "win" and gives WINDOWS, and "linux" contains "nux"
    	// and gives UNIX. UNKNOWN's list is null and is skipped, so UNKNOWN is returned only when
    	// nothing matches.
    	for(OS os: OS.values()){
    		if(os.characteristicStringsForOs != null){
    			for(String characteristic: os.characteristicStringsForOs){
    				if(currentOSname.contains(characteristic)){
    					currentOS = os;
    					return currentOS;
    				}
    			}
    		}
    	}
    	
    	currentOS = OS.UNKNOWN;
    	return currentOS;
    }
    
    public static String getCurrentSystemFullName(){
    	return currentOSname;
    }
    
    public static void main(String args[]){
    	System.out.println(OS.getCurrentSystem());
    }
}
