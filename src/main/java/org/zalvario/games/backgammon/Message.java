/*
 * Message record with author, text and time; sorting puts the larger time first, so 9 comes before
 * 5.
 */
package org.zalvario.games.backgammon;

public class Message implements Comparable<Message>
{
    public String author;
    public String msg; 
    public int time;
    public String strtime;
    public String cmd;
    
    public int compareTo(Message other) 
    {
         return other.time - time;
    }
}
