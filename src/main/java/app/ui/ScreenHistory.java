/*
 * Keeps a static stack of screen entries shared by all callers; push ignores null, and peek
 * returns the top entry without removing it, or null when the stack is empty.
 */
package app.ui;

import java.util.Stack;

public class ScreenHistory {
    public static Stack<Entry> history=new Stack<>();
    public static boolean enabled;

    public static Entry peek(){
        try {
            return history.isEmpty()?null:history.peek();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * The type argument is stored in the entry's subtitle field.
     */
    public static void push(String title,String type,String url){
        push(new Entry(title,type,url));
    }
    public static void push(Entry entry){
        if(entry!=null)
            history.add(entry);
    }
    public static class Entry{
        public String title,subtitle,url;

        public Entry(String title, String subtitle, String url) {
            this.title = title;
            this.subtitle = subtitle;
            this.url = url;
        }
    }
}
