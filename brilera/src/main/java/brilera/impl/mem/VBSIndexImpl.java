/*
 * Keeps an in-memory index of a category tree and its bookmarks. It copies incoming Category and
 * Bookmark objects into CategoryImpl and BookmarkImpl instances. Each resource is found in bmidmap
 * or cidmap by its URI, or by its ID when anonymous. Categories and bookmark-in-category links
 * also get PrefixLabel ids kept in sorted maps, so a category's contents are read as a key range.
 * Adding a category walks its subcategories and bookmarks recursively, and removing one unwinds
 * the same maps, literal indexes and projection index. A parent must be indexed before its
 * children, since looking up an unknown parent throws UnknownResourceException.
 */
package brilera.impl.mem;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import seco.util.iterator.BasicIterator;
import seco.util.iterator.IterationFilter;

import brilera.Bookmark;
import brilera.Category;
import brilera.UnknownResourceException;
import brilera.VBSConf;
import brilera.VBSIndex;
import brilera.VBSResource;
import brilera.VBSStatement;
import brilera.util.PrefixLabel;

public class VBSIndexImpl implements VBSIndex,Serializable{
    
    /**
     * Sentence breaks for literal indexing: each piece between these punctuation marks is indexed
     * on its own, so a keyword match never spans them.
     */
    private Pattern SENTENCE_SPLIT_PATTERN=Pattern.compile("[\\.\\,\\:\\;\\?\\!]");
    /**
     * Whitespace boundaries: a new index entry starts after each match.
     */
    private Pattern WORD_SPLIT_PATTERN=Pattern.compile("\\s");
    
    /**
     * Keyed by URI, or by ID for anonymous resources, as addValue computes it; cidmap below uses
     * the same keys for categories.
     */
    private Map bmidmap=new HashMap();
    private Map cidmap=new HashMap();
    /**
     * Maps the PrefixLabel of each bookmark-in-category link to the bookmark, so a bookmark in two
     * categories sits under two keys.
     */
    private SortedMap bmindex=new TreeMap();
    /**
     * Maps each category's PrefixLabel id to the category; sorted so getSubCategories can take a
     * key range.
     */
    private SortedMap cindex=new TreeMap();
    /**
     * Maps a projected resource's URI or ID to one category or a LinkedList of them, in the form
     * addMultiValue keeps.
     */
    private Map projectionOfIndex=new HashMap();
    /**
     * Maps upper-cased word-suffix labels from bookmark literals to one bookmark or a list of
     * them; categoryLiteralIndex does the same for categories.
     */
    private SortedMap bookmarkLiteralIndex=new TreeMap();
    private SortedMap categoryLiteralIndex=new TreeMap();
    /**
     * Property names whose literal values get indexed; a null array turns literal indexing off for
     * that kind of resource.
     */
    private String[] literalBookmarkIndexProperties=VBSConf.LITERAL_BOOKMARK_INDEX_PROPERTIES;
    private String[] literalCategoryIndexProperties=VBSConf.LITERAL_CATEGORY_INDEX_PROPERTIES;
    private VBSResource categoryBase=null;
    
    public VBSIndexImpl(){
        
    }
    
    /**
     * Links the bookmark into each listed category, and each must already be in cidmap or
     * UnknownResourceException is thrown. Returns the BookmarkImpl from the last link, or null
     * when the bookmark lists no categories.
     */
    public Bookmark addBookmark(Bookmark bminfo) throws NullPointerException, UnknownResourceException, URISyntaxException {
        Bookmark bm=null;
        for(Iterator topics=bminfo.getCategories();topics!=null&&topics.hasNext();){
            bm=addBookmark((CategoryImpl)getValue(cidmap,(Category)topics.next()),bminfo);
        }
        return bm;
    }
    
    /**
     * Reuses the BookmarkImpl already stored under the same URI or ID, so a repeated call only
     * adds a link. Each new link gets the label getNextSubLabel derives from the category id, and
     * is stored in bmindex under that label.
     */
    protected Bookmark addBookmark(CategoryImpl category,Bookmark bminfo) throws NullPointerException, URISyntaxException, UnknownResourceException{
        BookmarkImpl bm=null;
        if(hasValue(bmidmap,bminfo)){
            bm=(BookmarkImpl)getValue(bmidmap,bminfo);
        }else{
            bm=new BookmarkImpl(bminfo);
            addValue(bmidmap,bm);
            // Literal entries are added once, when the bookmark enters the index.
            if(literalBookmarkIndexProperties!=null){
                for(int i=0;i<literalBookmarkIndexProperties.length;i++){
                    for(Iterator labeliter=bm.listStatements(literalBookmarkIndexProperties[i]);labeliter.hasNext();){
                        addLiteralIndexEntries(bm,((VBSStatement)labeliter.next()).getLiteral().getString(),bookmarkLiteralIndex);
                    }
                }
            }
        }
        // Both sides of the link are checked separately, so a repeated call adds no duplicate on
        // either side.
        if(!category.hasBookmark(bm))category.addBookmark(bm);
        if(!bm.hasCategory(category)){
            PrefixLabel catid=getNextSubLabel(category);
            bm.addCategory(category,catid);
            bmindex.put(catid,bm);
        }
        return bm;
    }
    
    /**
     * getValue turns a null parent into null, which makes the new category a root; a parent not
     * yet indexed throws UnknownResourceException.
     */
    public Category addCategory(Category catinfo) throws NullPointerException, UnknownResourceException, URISyntaxException{
        return this.addCategory((CategoryImpl)getValue(cidmap,catinfo.getParent()),catinfo);
    }
    
    /**
     * An already indexed category is returned as is, without revisiting its subtree.
     */
    protected Category addCategory(CategoryImpl parent, Category catinfo) throws NullPointerException, UnknownResourceException, URISyntaxException{
        CategoryImpl category=null;
        if(hasValue(cidmap,catinfo)){
            category=(CategoryImpl)getValue(cidmap,catinfo);
        }else{
            category=new CategoryImpl(parent, catinfo,this);
            addValue(cidmap,category);
            // The id must be set before the recursion below, because subcategories and bookmark
            // links derive their labels from it.
            category.setCategoryID(getNextSubLabel(parent));

            // The parent link is only added if absent, so the parent never lists the category
            // twice.
            if(parent!=null){
                if(!parent.hasSubCategory(category)) parent.addSubCategory(category);
            }else{
                roots.add(category);
            }
            cindex.put(category.getCategoryID(),category);
            
            // Each projectionOf statement files the category under the target's URI, or its ID
            // when anonymous.
            for(Iterator projiter=category.listStatements(VBSConf.OGT_NS+"projectionOf");projiter.hasNext();){
                VBSResource projectionOf=((VBSStatement)projiter.next()).getResource();
                addMultiValue(projectionOfIndex,(projectionOf.isAnon())?projectionOf.getID():projectionOf.getURI(),category);
            }
            
            if(literalCategoryIndexProperties!=null){
                for(int i=0;i<literalCategoryIndexProperties.length;i++){
                    for(Iterator labeliter=category.listStatements(literalCategoryIndexProperties[i]);labeliter.hasNext();){
                        addLiteralIndexEntries(category,((VBSStatement)labeliter.next()).getLiteral().getString(),categoryLiteralIndex);
                    }
                }
            }
            
            // Walks the incoming tree depth first, passing the new CategoryImpl as parent.
            for(Iterator subCategories=catinfo.getSubCategories(true);subCategories!=null&&subCategories.hasNext();){
                addCategory(category,(Category)subCategories.next());
            }
            // Bookmarks are linked after all subcategories, each getting a label under this
            // category's id.
            for(Iterator bookmarks=catinfo.getBookmarks(true);bookmarks!=null&&bookmarks.hasNext();){
                addBookmark(category,(Bookmark)bookmarks.next());
            }
        }
        return category;
    }
    
    // Indexes the remainder of each sentence starting at every word, so prefix lookups match from any word on.
    protected void addLiteralIndexEntries(Object s,String literal,Map index){
        // Example: the literal "Red apple pie" yields keys RED APPLE PIE, APPLE PIE and PIE. Each
        // punctuation-separated piece is trimmed before it is indexed.
        String[] literalSplit=SENTENCE_SPLIT_PATTERN.split(literal);
        for(int i=0;i<literalSplit.length;i++){
            String sentence=literalSplit[i].trim();
                Matcher m=WORD_SPLIT_PATTERN.matcher(sentence);
                int len=sentence.length();
                int start=0;
                do{
                    addMultiValue(index,new PrefixLabel(sentence.substring(start,len).toUpperCase(),false),s);
                    // find(start) searches from start. For "Red apple pie", find(0) ends at 4 and
                    // find(4) ends at 10, and find(10) fails, giving -1, which ends the loop.
                    start=(m.find(start))?m.end():-1;
                    if(start<=0||start>=len)break;
                }while(true);
        }
    }
    
    /**
     * Stores a lone value directly and switches to a LinkedList on the second value: adding A then
     * B under K leaves [A, B]. Duplicates are not filtered, so adding A twice gives [A, A].
     */
    protected static void addMultiValue(Map map, Object key, Object value){
        Object o=map.get(key);
        if(o==null){
            o=value;
        }else{
            Collection c;
            if(o instanceof Collection){
                c=(Collection)o;
            }else{
                c=new LinkedList();
                c.add(o);
            }
            c.add(value);
            o=c;
        }
        map.put(key,o);
    }
    
    /**
     * The key is the URI, or the ID for anonymous resources; getValue, hasValue and removeValue
     * use the same rule, so their lookups match.
     */
    protected static void addValue(Map map, VBSResource resource){
        if(resource==null)return;
        String key=(resource.isAnon())?resource.getID():resource.getURI();
        map.put(key,resource);
    }
    
    /**
     * HashMap.values is a live view, so later adds and removes show through it.
     */
    public Collection getAllBookmarks(){
        return bmidmap.values();
    }

    /**
     * The string is wrapped as a PrefixLabel with true, as category ids are; keyword labels use
     * false.
     */
    public Bookmark getBookmark(String catid){
        return getBookmark(new PrefixLabel(catid,true));
    }
    
    public Bookmark getBookmark(PrefixLabel catid){
        return (Bookmark)bmindex.get(catid);
    }
    
    public Bookmark getBookmarkByURI(String uri){
        return (Bookmark)bmidmap.get(uri);
    }

    public int getBookmarkCount(){
        return bmidmap.size();
    }

    /**
     * Takes the bmindex keys from catid inclusive up to catid.getNext() exclusive; the result is a
     * live view of that range.
     */
    protected Collection getBookmarks(Category category){
        PrefixLabel catid=category.getCategoryID();
        return bmindex.subMap(catid,catid.getNext()).values();
    }
    
    /**
     * Both the stored keys and the keyword are upper-cased, so matching ignores case. Entries
     * sorting from kw up to kw.getNext() are taken, and the null key tells getMultiValues to chain
     * all of them.
     */
    public Iterator getBookmarksByKeyword(String keyword){
        Iterator rv=null;
        PrefixLabel kw=new PrefixLabel(keyword.toUpperCase(),false);
        rv=getMultiValues(bookmarkLiteralIndex.subMap(kw,kw.getNext()),null);
        return rv;
    }
    
    public Iterator getCategoriesByKeyword(String keyword,Collection categories){
        Iterator rv=null;
        PrefixLabel kw=new PrefixLabel(keyword.toUpperCase(),false);
        rv=getMultiValues(categoryLiteralIndex.subMap(kw,kw.getNext()),null);
        // A null collection skips filtering, and an empty one lets nothing through. A category
        // passes if isSubCategoryOf holds against any listed category, and that test also holds
        // against itself.
        if(categories!=null)rv=new BasicIterator(rv,
            new IterationFilter(){
                public boolean accept(Object o) {
                    Category category=(Category)o;
                    for(Iterator catiter=categories.iterator();catiter.hasNext();){
                        if(isSubCategoryOf(category,(Category)catiter.next()))return true;
                    }
                    return false;
                }
            });
        return rv;
    }

    public Iterator getCategoriesByProjection(String projectedFrom,Collection categories){
        Iterator rv=null;
        // Looks up the exact URI or ID rather than a range; an unknown key gives an empty
        // iterator.
        rv=getMultiValues(projectionOfIndex,projectedFrom);
        if(categories!=null)rv=new BasicIterator(rv,
            new IterationFilter(){
                public boolean accept(Object o) {
                    Category category=(Category)o;
                    for(Iterator catiter=categories.iterator();catiter.hasNext();){
                        if(isSubCategoryOf(category,(Category)catiter.next()))return true;
                    }
                    return false;
                }
            });
        return rv;
    }
    
    public Category getCategory(String catid){
        return getCategory(new PrefixLabel(catid,true));
    }
    
    public Category getCategory(PrefixLabel catid){
        return (Category)cindex.get(catid);
    }
    
    public VBSResource getCategoryBase(){
        return categoryBase;
    }
    
    /**
     * With a null key, chains the values of every entry in map order, expanding lists; with a key,
     * wraps just that one entry. Returns an empty BasicIterator rather than null when nothing is
     * found.
     */
    protected static Iterator getMultiValues(Map map, Object key){
        BasicIterator rv=null;
        if(key==null){
            for(Iterator values=map.values().iterator();values.hasNext();){
                Object o=values.next();
                if(rv==null){
                    rv=(o instanceof Collection)?new BasicIterator(((Collection)o).iterator()):new BasicIterator(o);
                }else{
                    rv=rv.andThen((o instanceof Collection)?((Collection)o).iterator():new BasicIterator(o));
                }
            }
        }else{
            Object o=map.get(key);
            if(o!=null)rv=(o instanceof Collection)?new BasicIterator(((Collection)o).iterator()):new BasicIterator(o);
        }
        if(rv==null)rv=new BasicIterator();
        return rv;
    }

    /**
     * Roots take nextRoot and advance it, so successive roots get distinct labels. Every other
     * category, and every bookmark link, takes a label derived from the parent's id through
     * getNextSub.
     */
    private PrefixLabel getNextSubLabel(Category parent){
        PrefixLabel rv=null;
        if(parent==null){
            rv=nextRoot;
            nextRoot=nextRoot.getNext();
        }else{
            rv=parent.getCategoryID().getNextSub();
        }
        return rv;
    }

    /**
     * Field initializers run before the constructor body wherever they are declared, so these are
     * set before the first addCategory.
     */
    private PrefixLabel nextRoot=PrefixLabel.getRoot();
    private Collection roots=new LinkedList();
    
    public Iterator getRoots(){
        return roots.iterator();
    }

    /**
     * The same key-range lookup as getBookmarks, applied to cindex.
     */
    protected Collection getSubCategories(Category category){
        PrefixLabel catid=category.getCategoryID();
        return cindex.subMap(catid,catid.getNext()).values();
    }
    
    /**
     * A null resource returns null rather than throwing, and callers rely on that to mean no
     * parent. A missing key throws UnknownResourceException.
     */
    protected static VBSResource getValue(Map map, VBSResource resource) throws UnknownResourceException{
        VBSResource rv=null;
        if(resource==null)return null;
        String key=(resource.isAnon())?resource.getID():resource.getURI();
        rv=(VBSResource)map.get(key);
        if(rv==null)throw new UnknownResourceException(resource);
        return rv;
    }
    
    /**
     * A null resource gives false.
     */
    protected static boolean hasValue(Map map, VBSResource resource){
        boolean rv=false;
        if(resource!=null){
            String key=(resource.isAnon())?resource.getID():resource.getURI();
            rv=map.containsKey(key);
        }
        return rv;
    }
    
    /**
     * Compares id strings by prefix, so a category counts as its own subcategory. A null id on
     * either side gives false.
     */
    protected boolean isSubCategoryOf(Category child, Category parent){
        boolean rv=false;
        PrefixLabel ccatid=child.getCategoryID();
        PrefixLabel pcatid=parent.getCategoryID();
        if(ccatid!=null&&pcatid!=null&&ccatid.getString().startsWith(pcatid.getString()))rv=true;
        return rv;
    }
    
    public void removeBookmark(Bookmark bminfo) throws UnknownResourceException{
        BookmarkImpl bm=(BookmarkImpl)getValue(bmidmap,bminfo);
        // The categories are copied into a list first because each removal changes the set that
        // getCategories reads from. The bookmark leaves the index with its last category.
        LinkedList removeList=new LinkedList();
        for(Iterator topics=bm.getCategories();topics!=null&&topics.hasNext();){
            removeList.add(topics.next());
        }
        for(Iterator i=removeList.iterator();i.hasNext();){
            removeBookmark((CategoryImpl)i.next(),bm);
        }
    }
    
    /**
     * Removes one category link. Afterwards bm is dropped from bmidmap and from the literal index
     * only if no categories remain.
     */
    protected void removeBookmark(CategoryImpl category,Bookmark bminfo) throws UnknownResourceException{
        // bm.removeCategory returns the label of this link, which is its key in bmindex.
        BookmarkImpl bm=(BookmarkImpl)getValue(bmidmap,bminfo);
        category.removeBookmark(bm);
        PrefixLabel catid=bm.removeCategory(category);
        bmindex.remove(catid);
        if(!bm.hasCategories()){
            removeValue(bmidmap,bm);
            // The literals are split the same way they were when added, so the same keys are
            // found.
            if(literalBookmarkIndexProperties!=null){
                for(int i=0;i<literalBookmarkIndexProperties.length;i++){
                    for(Iterator labeliter=bm.listStatements(literalBookmarkIndexProperties[i]);labeliter.hasNext();){
                        removeLiteralIndexEntries(bm,((VBSStatement)labeliter.next()).getLiteral().getString(),bookmarkLiteralIndex);
                    }
                }
            }
        }
    }
    
    /**
     * getValue turns a null parent into null, and the category is then taken out of roots instead
     * of out of a parent.
     */
    public void removeCategory(Category catinfo) throws UnknownResourceException, NullPointerException{
        removeCategory((CategoryImpl)getValue(cidmap,catinfo.getParent()),catinfo);
    }

    protected void removeCategory(CategoryImpl parent, Category catinfo) throws UnknownResourceException, NullPointerException{
        CategoryImpl category=(CategoryImpl)getValue(cidmap, catinfo);
        System.out.println("Remove category "+category);
            
        if(parent==null){
            roots.remove(category);
        }else{
            parent.removeSubCategory(category);
        }
        removeValue(cidmap, category);
        cindex.remove(category.getCategoryID());

        for(Iterator projiter=category.listStatements(VBSConf.OGT_NS+"projectionOf");projiter.hasNext();){
            VBSResource projectionOf=((VBSStatement)projiter.next()).getResource();
            removeMultiValue(projectionOfIndex,(projectionOf.isAnon())?projectionOf.getID():projectionOf.getURI(),category);
        }
        
        if(literalCategoryIndexProperties!=null){
            for(int i=0;i<literalCategoryIndexProperties.length;i++){
                for(Iterator labeliter=category.listStatements(literalCategoryIndexProperties[i]);labeliter.hasNext();){
                    removeLiteralIndexEntries(category,((VBSStatement)labeliter.next()).getLiteral().getString(),categoryLiteralIndex);
                }
            }
        }
        
        // Bookmarks are copied out before removal because removeBookmark edits the category this
        // iterator reads. A bookmark with no other category leaves the index entirely.
        for(Iterator bookmarks=category.getBookmarks(true);bookmarks!=null&&bookmarks.hasNext();){
            LinkedList removeList=new LinkedList();
            
            for(;bookmarks.hasNext();){
                removeList.add(bookmarks.next());
            }
            for(Iterator i=removeList.iterator();i.hasNext();){
                removeBookmark(category,(Bookmark)i.next());
            }                    
        }
        // Subcategories are copied out for the same reason, then removed recursively with this
        // category as their parent.
        for(Iterator subCategories=category.getSubCategories(true);subCategories!=null&&subCategories.hasNext();){
            LinkedList removeList=new LinkedList();
            
            for(;subCategories.hasNext();){
                removeList.add(subCategories.next());
            }
            
            for(Iterator i=removeList.iterator();i.hasNext();){
                removeCategory(category, (Category)i.next());
            }
        }
        
    }
    
    /**
     * Must split exactly as addLiteralIndexEntries does, or the keys would not match the ones that
     * were added.
     */
    protected void removeLiteralIndexEntries(Object s,String literal,Map index){
        String[] literalSplit=SENTENCE_SPLIT_PATTERN.split(literal);
        for(int i=0;i<literalSplit.length;i++){
            String sentence=literalSplit[i].trim();
                Matcher m=WORD_SPLIT_PATTERN.matcher(sentence);
                int len=sentence.length();
                int start=0;
                do{
                    removeMultiValue(index,new PrefixLabel(sentence.substring(start,len).toUpperCase(),false),s);
                    start=(m.find(start))?m.end():-1;
                    if(start<=0||start>=len)break;
                }while(true);
        }
    }
    
    /**
     * A list that drops below two entries collapses back to a single value, or the key is dropped
     * when the list is empty; example: [A, B] minus A leaves A stored directly. A single stored
     * value is removed whatever value is passed.
     */
    protected static void removeMultiValue(Map map, Object key, Object value){
        Object o=map.get(key);
        if(o!=null){
            if(o instanceof Collection){
                Collection c=(Collection)o;
                c.remove(value);
                if(c.size()<2){
                    o=null;
                    Iterator i=c.iterator();
                    if(i.hasNext())o=i.next();
                    map.remove(key);
                    if(o!=null)map.put(key,o);
                }
            }else{
                map.remove(key);
            }
        }
    }

    /**
     * Uses the same key rule as addValue.
     */
    protected static void removeValue(Map map, VBSResource resource){
        if(resource==null)return;
        String key=(resource.isAnon())?resource.getID():resource.getURI();
        map.remove(key);
    }
    
    public void setCategoryBase(VBSResource cb){
        categoryBase=cb;
    }

    public String toString(){
        return "bmidmap.size="+bmidmap.size()+"\n"+
                "cidmap.size="+cidmap.size()+"\n"+
                "bmindex.size="+bmindex.size()+"\n"+
                "cindex.size="+cindex.size()+"\n"+
                "projectionOfIndex.size="+projectionOfIndex.size()+"\n"+
                "categoryLiteralIndex.size="+categoryLiteralIndex.size()+"\n"+
                "roots.size="+roots.size();
    }

}
