/*
 * Binary search tree of Records ordered on the first key column, with keys compared by type code
 * in compareKeys. seekKey, seekFirst and findLast choose a starting record and nextRecord steps in
 * key order, which WordSearcher uses as a cursor; find matches a whole row on every key column.
 * lookupWord instead scans a cached node's record chain for an exact word while moving a progress
 * display. findLast and lookupWord both reset and count depth.
 */
package com.dradalix.cache;

import com.dradalix.ebook.DictionaryController;

public class WordIndex {
	private final int keyColumns[];
    private final int keyOrders[];
    private final boolean allowNulls;
    private final int firstKey;
    private final int firstKeyOrder;
    private final int columnCount;
    private int depth;
    public Record root;
    private DictionaryController app;
    
    public WordIndex(int columns[], int orders[], boolean nullable, int firstkey, DictionaryController app){
        keyColumns = columns;
        keyOrders = orders;
        allowNulls = nullable;
        firstKey = keyColumns[0];
        firstKeyOrder = keyOrders[0];
        columnCount = firstkey;
        this.app=app;
      }

      void setRoot(Record record) {
          root = record;
          depth = 0;
       }

      // in-order successor of record
      Record nextRecord(Record record)throws CodecException{
          if(record == null) return null;
          // With a right subtree, the successor is that subtree's leftmost record.
          for(Record r2 = record.getRight(),m=null; r2 != null;){
              for(m= r2, r2 = m.getLeft(); r2 != null; m=r2,r2 = m.getLeft());//go down the tree
              if(m==null) System.out.println("null come 1:");
               return m;   
           }
          Record m=null;
          // Otherwise climb while coming up from a right child; the first parent reached from the
          // left comes next, and null is returned past the largest key.
          for(Record r3 = record; (m = r3.getParent()) != null && 
              r3.isSame(m.getRight()); r3 = m); // go up the tree
          if(m==null) System.out.println("null come 2:");
          return m;
       }
       
      Record seekKey(Object obj, int kind)throws CodecException{
          Record node = root;
          // Descend right while obj is greater than the node's key and left otherwise, stopping
          // where the needed child is missing.
          for(; node != null;){
              if(compareKeys(obj, node.getData()[firstKey], firstKeyOrder)>=1? true : false){
                 Record r2 = node.getRight();
               if((r2) != null) node = r2;
               else break;               
             }
             else{
                 Record r3 = node.getLeft();
                 if(r3 != null) node = r3;
                 else break;
             }           
           }
          // Then step forward to the first record whose key is not below obj and not null. E.g.
          // keys a, c, e with root c and obj b: the descent ends at a, a is below b, so c is
          // returned; an obj above every key returns null.
          for(; node != null; node = nextRecord(node)){
              Object obj2=node.getData()[firstKey];
              if(compareKeys(obj, obj2, firstKeyOrder)>=1){}
              else {
                  if(obj2!=null) return node;  
               }
          }
          return node;
       }
      static int compareKeys(Object obj, Object obj2, int i)throws CodecException{
        // The same reference, or two nulls, gives 0, and null sorts before any value. Codes 12 and
        // -1 compare as Strings reduced to -1, 0 or 1; code 0 and any other code treat the keys as
        // equal.
        if(obj==obj2) return 0;
        if(obj==null){
           return obj2==null ? 0 : -1;
        }else if(obj2==null) { return 1;}
        int j=0;
        switch(i){
           case -1:
        case 12:
              String s = (String)obj;
              String s2 = (String)obj2;
            
              j = s.compareTo(s2);
              if(j<0) return -1; else if(j>0) return 1;
              return 0;
           case 0:
             return 0;
        }
        return j;
      }
     /**
      * Returns the leftmost record, which holds the smallest key, and leaves depth at the number
      * of records on that edge; an empty tree gives null and depth 0.
      */
     Record findLast(int kind)throws CodecException{
        depth = 0;
        Record r = root,m=r;        
        for(; m != null; m = (r = m).getLeft()) depth+=1;// walk down the left edge
        return r;
     }

      Record seekFirst()throws CodecException{
        Record record;
        for(record = root; record != null;){
           // compareKeys(null, key) is -1 for any non-null key, so the descent goes left and turns
           // right only at null keys.
           if(compareKeys(null, record.getData()[firstKey], firstKeyOrder) >= 0 ? true : false){
            Record r2 = record.getRight();
            if(r2 != null)  record = r2;
            else  break;  
           }
           else{
            Record r3 = record.getLeft();
            if(r3 != null) record = r3;
            else  break;
           }
        }
        // Null keys sort first, so skipping them reaches the first record with a real key.
        for(; record != null && record.getData()[firstKey] == null; record = nextRecord(record));
           return record;
     }

      Record find(Object objrow[])throws CodecException{          
           Record result=null; // matching record, or null
           Record node=root;
           boolean mustMatchAll=false;
           // When nulls are allowed and the row has no null key, the first equal record is
           // returned; otherwise the search keeps going left to reach the leftmost equal one.
           if(allowNulls && !hasNullKey(objrow))
              mustMatchAll=true;
           int comp=0;
           while(node!=null){
                 comp=compareRows(objrow, keyColumns, node.getData());
                 if(comp==0){
                    result=node;
                    if(mustMatchAll)break;
                    node=node.getLeft();
                 }else{
                    if(comp<0) node=node.getLeft();
                    else node=node.getRight();
                 }
           }
           return result;
      }

      int compareRows(Object objrow[], int cols[], Object objrow2[])throws CodecException{
          // The probe row is read through cols and the stored row through keyColumns, so cols must
          // be no longer than keyColumns; the first nonzero result decides.
          int result=compareKeys(objrow[cols[0]], objrow2[firstKey], firstKeyOrder);
          if(result!=0) return result; //first col not equals
          int nonunics=cols.length;
          for(int i=1;i<nonunics;i++){
               result=compareKeys(objrow[cols[i]], objrow2[keyColumns[i]], keyOrders[i]); 
               if(result!=0) break;
          }
          return result;
      }

      
      boolean hasNullKey(Object objrow[]){
          int nonunics=keyColumns.length;
          int i=0;
          int j=0;
          for(i=0; i<nonunics;i++){
              j=keyColumns[i];
               if(j < columnCount && objrow[j]==null)
                   return true;
          }
          return false;
      }

       Record lookupWord(int index,String key)throws CodecException{
           TreeNode tn=null;
           Record node=null;
           String col1;
           String key2,col1Chars;
           depth=0;
           Runtime.getRuntime().gc(); 
           // The cached node for index supplies the chain to scan; without a node there is no
           // result.
           tn=app.bookSession.cache.getNode(index);
           if(tn==null) return null;
           node=tn.recordAt(0);  
           char curkey;
           // The match is case-sensitive, but the first-letter stop test below ignores case; key
           // must not be empty.
           key2=key.toLowerCase();
           col1Chars="";
           int dictLevel=0;
           do{
               if(node==null) return null;
               if(node==null) return null;
               col1=(String)node.getData()[1];
               if(col1!=null){
                   // An exact match ends the scan. A different first letter, ignoring case, ends
                   // it with null.
                   if (col1.equals(key)){
                       return node;
                   }
                   else if(!col1.toLowerCase().substring(0,1).equals(key2.substring(0,1))) return null;
                   else{
                      if(!app.loggedIn) {}
                      else{
                       
                       // advance the progress display by the word's second letter
                       if(col1.length()>=2){
                           // Second-letter bands: a-c 2, d-f 4, g-i 6, j-l 7, m-o 8, p-x 9, y and
                           // z none; dictLevel stops the same level being sent twice in a row. For
                           // key apple, the entry abandon sets 2.
                           curkey=col1.toLowerCase().charAt(1);
                           if(curkey>='a' && curkey<'d'){
                              if(dictLevel!=2){
                                 app.resultList.setProgress(2);
                                 dictLevel=2;
                               }
                           }
                           else if(curkey>='d' && curkey<'g'){
                              if(dictLevel!=4){
                                 app.resultList.setProgress(4);
                                 dictLevel=4;
                               }
                           }
                           else if(curkey>='g' && curkey<'j'){ 
                                 if(dictLevel!=6){
                                    app.resultList.setProgress(6);
                                    dictLevel=6;
                                  }
                              }
                           else if(curkey>='j' && curkey<'m'){
                               if(dictLevel!=7){
                                  app.resultList.setProgress(7);
                                  dictLevel=7;
                                }
                              }
                           else if(curkey>='m' && curkey<'p'){
                               if(dictLevel!=8){
                                  app.resultList.setProgress(8);
                                  dictLevel=8;
                                 }
                              }
                           else if(curkey>='p' && curkey<'y'){
                               if(dictLevel!=9){
                                  app.resultList.setProgress(9);
                                  dictLevel=9;
                                }
                              }
                             }
                   }

               }
               }
               node=node.getNext();
               depth+=1;
           }while(depth<=1000);
           return null; 
       }

}
