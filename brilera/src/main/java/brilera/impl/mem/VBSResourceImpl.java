/*
 * Wraps another VBSResource and forwards each call to it, adding Serializable and Comparable.
 */
package brilera.impl.mem;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Iterator;

import brilera.VBSResource;

public class VBSResourceImpl implements VBSResource,Serializable,Comparable{
    
    protected VBSResource jena;
    
    public VBSResourceImpl(VBSResource resource) throws URISyntaxException,NullPointerException{
        jena=resource;
    }

    /**
     * The argument is passed through unchanged, so the result follows the wrapped resource's own
     * rules.
     */
    public int compareTo(Object o) {
        return jena.compareTo(o);
    }
    
    public boolean equals(Object o) {
        return jena.equals(o);
    }
    
    public String getDocument() {
        return jena.getDocument();
    }
    
    public String getID() {
        return jena.getID();
    }
    
    public String getLabel(String lang) {
        return jena.getLabel(lang);
    }
    
    public String getLocalName() {
        return jena.getLocalName();
    }
    
    public String getNamespace() {
        return jena.getNamespace();
    }
    
    public String getURI() {
        return jena.getURI();
    }
    
    /**
     * Hashes the ID for anonymous resources and the URI otherwise, which is the same choice the
     * index makes for its map keys.
     */
    public int hashCode() {
        return isAnon()?getID().hashCode():getURI().hashCode();
    }
    
    public boolean isAnon() {
        return jena.isAnon();
    }
    
    public Iterator listStatements(String property) {
        return jena.listStatements(property);
    }

    /**
     * Prints the same ID-or-URI value that hashCode uses.
     */
    public String toString() {
        return isAnon()?getID():getURI();
    }
}
