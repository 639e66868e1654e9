/*
 * Holds a literal string with an optional language tag and tests whether it fits a requested
 * language.
 */
package brilera.impl.mem;

import java.io.Serializable;

import brilera.VBSLiteral;

public class VBSLiteralImpl implements VBSLiteral,Serializable {
	
	private String lang;
    private String string;
    
    public VBSLiteralImpl(VBSLiteral another){
        this(another.getString(),another.getLanguage());
    }
    
    public VBSLiteralImpl(String string,String lang){
        this.string=string;
        this.lang=lang;
        // An empty tag is stored as null, so both mean no language.
        if((this.lang!=null)&&(this.lang.length()==0))this.lang=null;
    }
    
    public String getLanguage(){
        return lang;
    }
    
    public String getString(){
        return string;
    }
    
    /**
     * True when either side has no language; otherwise the tags must be exactly equal, case
     * included.
     */
    public boolean matchLanguage(String language){
        boolean rv=false;
        if(language!=null&&lang!=null)
        {
            if(lang.equals(language))rv=true;
        }else rv=true;
        return rv;
    }
}
