/*
 * Generates possible move sequences for the side to move and returns one of them. getBestMove
 * reads the board from Desc and calls the dice-array getAllMoves. That method builds each sequence
 * step by step: the single-die overload makes first steps from a board, and the Move-based
 * overload extends each partial Move by another die using the board stored in it. tryMove and
 * tryOutFromBar work out each landing point, and hits are applied to the new Move. Each Move
 * carries the resulting board, bar counts, the from/to points of every step, the points where it
 * hit, and the summed dice. Points are numbered 1..24 and the arrays are indexed by point-1; white
 * moves toward lower points and black toward higher ones; a cellfrom of 0 is the bar, and a cellto
 * of 0 removes the checker without placing it.
 */
package org.zalvario.games.backgammon;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds only static methods and no state of its own.
 */
public class Hardbot
{
    /**
     * Builds complete turns for a roll given as an array of dice, starting from the board passed
     * in. For two different dice it tries both orders, dices[0] then dices[1] and the reverse, and
     * merges the results into one list without equal entries. For equal dice it applies dices[0]
     * repeatedly. Single-die turns survive only when no sequence with two or more steps exists.
     */
    public static ArrayList<Move> getAllMoves(int cellsWhite[],int cellsBlack[], int dices[] ,int currentColor, int barWhites, int barBlacks)
    {
        
        // True when the side to move has checkers on the bar; it only gates the two fallbacks
        // below that play the other die alone from the starting board.
        boolean canBeOut =  ((currentColor==0 && barWhites>0) || (currentColor==1 && barBlacks>0));
        
        if(dices[0]!=dices[1])
        {
            // 1 шаг добавляем возможные ходы по первому кубику
            // 2 шаг добавляем возможные ходы по второму кубику
            // 3 шаг повторяем первый шаг
            

            // 1            
            ArrayList<Move> movesFirst = new ArrayList<Move>();
            // Single steps with dices[0] from the starting board; each Move carries the board
            // after that step.
            ArrayList<Move> movesBeforeFirst = getAllMoves(cellsWhite, cellsBlack, dices[0], currentColor, barWhites, barBlacks);
            
            
            
            // 2
            ArrayList<Move> movesAfterFirst = new ArrayList<Move>();
            
            if(movesBeforeFirst.size()>0)
            {                  
                for(int i=0;i<movesBeforeFirst.size();i++)
                {
                    ArrayList<Move> tmpM = new ArrayList<Move>();
                    // Extends this partial move by dices[1], using the board stored in the Move.
                    tmpM= getAllMoves(movesBeforeFirst.get(i),dices[1], currentColor);
                    if(tmpM.size()>0)
                    {
                        for(int m=0;m<tmpM.size();m++)
                        {    
                            addMove(movesAfterFirst,tmpM.get(m));
                        }     
                        
                          
                    }  
                    else
                    {    
                        // When this first step cannot be followed by dices[1], every first-step
                        // move is added, not only this one; addMove drops repeats, so each first
                        // step ends up in the list once.
                        for(int m=0;m<movesBeforeFirst.size();m++)
                        {    
                            addMove(movesAfterFirst,movesBeforeFirst.get(m));
                        }
                          
        
                    }  
                }   
            }
            else
                    if(!canBeOut)       // можно вывестись вторым кубиком
                    {
                        // No step with dices[0] is possible, so the second die alone is tried from
                        // the starting board, replacing the still-empty list.
                        movesAfterFirst= getAllMoves(cellsWhite, cellsBlack, dices[1], currentColor, barWhites, barBlacks);
                    }
            
            // 3  
            movesBeforeFirst = getAllMoves(cellsWhite, cellsBlack, dices[1], currentColor, barWhites, barBlacks);
            if(movesBeforeFirst.size()>0)
            {
                
                for(int i=0;i<movesBeforeFirst.size();i++)
                {
                    ArrayList<Move> tmpM = new ArrayList<Move>();
                    tmpM= getAllMoves(movesBeforeFirst.get(i),dices[0], currentColor);
                    if(tmpM.size()>0)
                    {
                        for(int m=0;m<tmpM.size();m++)
                        {    
                            addMove(movesAfterFirst,tmpM.get(m));
                        }      
                                  
                    }
                    else
                    {
                        for(int m=0;m<movesBeforeFirst.size();m++)
                        {    
                            addMove(movesAfterFirst,movesBeforeFirst.get(m));
                        }
                          
        
                    }  
                }              
            }
            else
                if(!canBeOut) // можно вывестись первым кубиком
                    {
                      
                         // No step with dices[1] is possible, so single steps with dices[0] are
                         // appended; here plain add is used, so no equality check is made.
                         movesFirst = getAllMoves(cellsWhite, cellsBlack, dices[0], currentColor, barWhites, barBlacks);
                         for(int m=0;m<movesFirst.size();m++)
                            {
                                movesAfterFirst.add(movesFirst.get(m));
                            }  
                           
                       
                        
                    }
            
                       
            // When both dice can be played, moves that use only one die are not allowed.
            boolean hasFull = false;
            // A move whose cellsfrom holds more than one entry used both dice. Example: 13→10 then
            // 10→5 gives cellsfrom [13,10], size 2, so every single-step entry is then removed.
            // With no such move, the single-step entries are kept as the only playable turns.
            for(int m=0;m<movesAfterFirst.size();m++)
                if(movesAfterFirst.get(m).cellsfrom.size()>1)
                    hasFull = true;
            if(hasFull)
                for(int m=movesAfterFirst.size()-1;m>=0;m--)
                    if(movesAfterFirst.get(m).cellsfrom.size()<2)
                        movesAfterFirst.remove(m);
                       
            return movesAfterFirst;                      
            
        }
        else
        {
            ArrayList<Move> moves1 = new ArrayList<Move>();
          
           
            // Equal dice: start with every single step of dices[0] from the starting board; an
            // empty list means nothing can be played and is returned at once.
            moves1= getAllMoves(cellsWhite, cellsBlack, dices[0], currentColor, barWhites, barBlacks);
            ArrayList<Move> moves2 = new ArrayList<Move>();
            
            
            
            if(moves1.size()==0)
                return moves1;
         
            
            
            // Each round extends every current sequence by one more dices[0] step, so the loop can
            // add dices.length-1 steps. A round that yields nothing returns the previous round's
            // sequences, so the result holds as many steps as could be played. Example: four dice
            // with only two playable steps gives two-step moves in round 1, nothing in round 2,
            // and the two-step moves are returned.
            for(int d=1;d<dices.length;d++)
            {
                moves2 = new ArrayList<Move>();
                for(int m=0;m<moves1.size();m++)
                {    
                    ArrayList<Move> submove = new ArrayList<Move>();
                    submove = getAllMoves(moves1.get(m),dices[0],currentColor);
                    for(int mm=0;mm<submove.size();mm++)
                    {    
                        addMove(moves2,submove.get(mm));
                    }        
                   
                }    
                
                // Logs the sequence count after round d at error level.
                Log.e("кубик "+d,"ходов="+moves2.size());
                
              
                if(moves2.size()>0)
                 {
              
                             moves1 = moves2;
                }
                 else
                 {    
                             return moves1;
                 }   
            } 
              
                
            // If the loop ran, moves2 is non-empty here, because an empty round has already
            // returned.
            if(moves2.size()>0)
            {
                return moves2;
            }
            else
            {
                return moves1;
            }
        }
        
      

    }
    
    
    /**
     * Extends a partial move by one die. The board, bar counts and eaten points come from oldmove,
     * so the result reflects every earlier step. Each new Move gets oldmove's cellsfrom, cellsto
     * and eaten entries followed by this step, and its dices is oldmove.dices plus dice. While own
     * checkers are on the bar, only a bar entry is tried.
     */
    public static ArrayList<Move> getAllMoves(Move oldmove,int dice, int currentColor)
    {
        int cellsWhite[] = oldmove.whitecells;
        int cellsBlack[] = oldmove.blackcells;
        int barBlacks = oldmove.barblacks;   
        int barWhites = oldmove.barwhites;   
        
        ArrayList<Move> moves = new ArrayList<Move>();
        
        if((currentColor==0 && barWhites>0) || (currentColor==1 && barBlacks>0)) // выводим из бара 
        {

            Move m = tryOutFromBar(oldmove, cellsWhite, cellsBlack, currentColor, dice,barWhites,barBlacks);
            if(m!=null)
            {
                addMove(moves,m);
                
                
            }
        } 
        else
            for(int i=0;i<24;i++)
            {                     
                // Index i is point i+1; only points holding own checkers are tried.
                if((currentColor==0 && cellsWhite[i]>0) || (currentColor==1 && cellsBlack[i]>0))
                {

                    // tryMove gives 0 when the step is blocked, runs past the board edge, or
                    // starts from a point hit earlier in this sequence where a single own checker
                    // stands.
                    int cellto = tryMove(cellsWhite, cellsBlack, i+1, dice, currentColor, oldmove.eaten);
                    Desc.avaibleFromHome(cellsWhite, cellsBlack, i+1, dice, barWhites, barBlacks, oldmove.eaten);
                    
                    // A positive target is a normal step; a target of 0 is still accepted when
                    // Desc.avaibleFromHome allows it, and the checker is then removed without
                    // being placed.
                    if( (cellto>0) || (Desc.avaibleFromHome(cellsWhite, cellsBlack, i+1, dice, barWhites, barBlacks, oldmove.eaten) && (cellto==0)) )
                    {     
                            Move move = new Move();
                            
                          

                            move.color = currentColor;
                            move.setWhite(cellsWhite);
                            move.setBlack(cellsBlack);
                            move.dice = dice;
                            move.cellfrom = i+1;
                            move.cellto = cellto;
                            
                            
                            for(int f=0;f<oldmove.cellsfrom.size();f++)
                                move.cellsfrom.add(oldmove.cellsfrom.get(f));
                            for(int f=0;f<oldmove.cellsto.size();f++)
                                move.cellsto.add(oldmove.cellsto.get(f));
                            for(int f=0;f<oldmove.eaten.size();f++)
                                move.eaten.add(oldmove.eaten.get(f));
                            move.dices = oldmove.dices+dice;
                            
                            move.cellsfrom.add(move.cellfrom);
                            move.cellsto.add(move.cellto);
                            
                            move.barwhites = barWhites;
                            move.barblacks = barBlacks;

                            // Applies the step to the new Move's board: take from cellfrom, place
                            // on cellto unless it is 0, and if exactly one opposing checker stood
                            // there, send it to the opponent's bar and record the point in eaten.
                            if(currentColor==0) //make move
                            {       
                                move.whitecells[move.cellfrom-1]--;
                                if (cellto!=0)
                                {
                                    move.whitecells[move.cellto-1]++;
                                    if(move.blackcells[move.cellto-1]==1)
                                    {   
                                        move.blackcells[move.cellto-1]=0;
                                        move.barblacks++;
                                        move.eaten.add(move.cellto);
                                    }
                                }    
                                  
                            }     
                            else
                            {
                                move.blackcells[move.cellfrom-1]--;
                                if (cellto!=0)
                                {
                                    move.blackcells[move.cellto-1]++;
                                    if(move.whitecells[move.cellto-1]==1)
                                    {
                                        move.barwhites++;
                                        move.whitecells[move.cellto-1]=0;//eat
                                        move.eaten.add(move.cellto);
                                    }    
                                }    
                            }    
                            
                          
                            addMove(moves,move);
                    }
                }    
            }     
       
        
        
        return moves;
    }    
    
    /**
     * Single-die moves from a given board, used as the first step of each sequence. Works like the
     * Move-based overload but starts fresh histories: dices equals dice, and tryMove gets no eaten
     * list, so its eaten check does nothing. Plain add is enough in the loop because each
     * candidate has a different cellfrom.
     */
    public static ArrayList<Move> getAllMoves(int cellsWhite[],int cellsBlack[],int dice, int currentColor, int barWhites, int barBlacks)
    {
            int cellto;
            
            ArrayList<Move> moves = new ArrayList<Move>();
            if((currentColor==0 && barWhites>0) || (currentColor==1 && barBlacks>0)) // выводим из бара 
            {

                Move m = tryOutFromBar(null, cellsWhite, cellsBlack, currentColor, dice,barWhites,barBlacks);
                if(m!=null)
                {
                    addMove(moves,m);
                    
                    
                }
            } 
            else
            for(int i=0;i<24;i++)
            {  
                if((currentColor==0 && cellsWhite[i]>0) || (currentColor==1 && cellsBlack[i]>0))
                {     
                    cellto = tryMove(cellsWhite, cellsBlack, i+1, dice, currentColor, null);
                    if( (cellto>0) || (Desc.avaibleFromHome(cellsWhite, cellsBlack, i+1, dice, barWhites, barBlacks, null) && (cellto==0)) )
                    {     
                        Move move = new Move();
                        move.setWhite(cellsWhite);
                        move.setBlack(cellsBlack);
                        move.dice = dice;
                        move.dices = dice;
                        move.color = currentColor;
                        move.cellfrom = i+1;
                        move.cellto = cellto;
                        move.cellsfrom.add(move.cellfrom);
                        move.cellsto.add(move.cellto);
                        move.barwhites = barWhites;
                        move.barblacks = barBlacks;
                        
                        
                        if(currentColor==0)
                        {
                            move.whitecells[move.cellfrom-1]--;
                            if (move.cellto!=0)
                            {
                                move.whitecells[move.cellto-1]++;
                                if(move.blackcells[move.cellto-1]==1)
                                {
                                    move.blackcells[move.cellto-1]=0;
                                    move.barblacks++;
                                    move.eaten.add(move.cellto);
                                }    
                            }  
                        }
                        else
                        {
                            move.blackcells[move.cellfrom-1]--;
                            if (move.cellto!=0)
                            {
                                move.blackcells[move.cellto-1]++;
                                if(move.whitecells[move.cellto-1]==1)
                                {
                                    move.whitecells[move.cellto-1]=0;
                                    move.barwhites++;
                                    move.eaten.add(move.cellto);
                                }    
                            }  
                        }    
                        moves.add(move);
                    }
                
                }      
            
            }
            
        return moves;
    } 

    /**
     * Returns the target point of one step, or 0 when the checker cannot land on the board. A
     * target is open when the opponent has at most one checker there. Example: white from 10 with
     * die 4 lands on 6 if cellsBlack[5] is 0 or 1; white from 3 with die 4 gives -1, so 0; black
     * from 22 with die 5 gives 27, past 24, so 0.
     */
    public static int tryMove(int cellsWhite[],int cellsBlack[],int cellfrom,int dice, int currentColor,ArrayList<Integer> eaten)
    {
            if(currentColor==0)
            {  
                if (isCellEaten(cellfrom,eaten,cellsWhite))
                    return 0;
                int cellto = cellfrom-dice;
                if(cellto<1)
                    return 0;
                if (cellsBlack[cellto-1]<=1)                 
                    return cellto;
                
            }    
            else if(currentColor==1)
            {
                if (isCellEaten(cellfrom,eaten,cellsBlack))
                    return 0;
                int cellto = cellfrom+dice;
                if(cellto>24)
                    return 0;
                if (cellsWhite[cellto-1]<=1)                 
                    return cellto;
            }
   
            return 0;
    }
    
    
    /**
     * True only when cell is listed in eaten_cells and exactly one checker of the given colour
     * stands there. A null list, or cell 0 for the bar, gives false.
     */
    public static boolean isCellEaten(int cell, ArrayList<Integer> eaten_cells, int cells_color[])
    {
        if(eaten_cells==null)
            return false;

        if(cell==0) 
            return false;
        
        for(int i=0;i<eaten_cells.size();i++)
        {
            if(eaten_cells.get(i)==cell)
            {
                if(cells_color[cell-1]==1)
                    return true;
            }    
        }
        return false;
    }
     
    
    /**
     * Reads the global board, bar counts and side to move from Desc, generates every turn, scores
     * each with calcPoint and sorts with Move's own ordering. It returns the first element after
     * the sort, so that ordering decides the choice; it returns null when no move exists. The
     * second loop only logs the scores of each candidate.
     */
    public static Move getBestMove(int[] dice)
    {
        
        ArrayList<Move> moves = Hardbot.getAllMoves(Desc.cellsCountWhite,Desc.cellsCountBlack,dice,Desc.currentColor,Desc.barWhites,Desc.barBlackes);  
        
        if(moves.size()!=0)
        {      
                       
                       
               for(int m=0;m<moves.size();m++)
               {
                   
                   moves.get(m).calcPoint();
                       
               }  

               Collections.sort(moves);
                
               for(int m=0;m<moves.size();m++)
               {    
                   if(moves.get(m).canbeOut)
                   {    
                    Log.e(" gB "+moves.get(m).getFromToStr()+" ,s="+moves.get(m).strikePoints+" ,b="+moves.get(m).blockPoints+" ,p="+moves.get(m).penaltyPoints+" out="+moves.get(m).barwhites+" o=true",  "r="+moves.get(m).riskBlockPoints+" pb= "+moves.get(m).posibilityBlockPoints+" oP="+moves.get(m).outPoints+" hp="+moves.get(m).homePosPoints+" %="+moves.get(m).chanceToBeOut);
                   
                   }
                   else
                    Log.e(" getBestMove "+moves.get(m).getFromToStr()+" ,strike="+moves.get(m).strikePoints+" ,block="+moves.get(m).blockPoints+" ,p="+moves.get(m).penaltyPoints+" out="+moves.get(m).barwhites+" o=false",  "r="+moves.get(m).riskBlockPoints+" pb= "+moves.get(m).posibilityBlockPoints+" oP="+moves.get(m).outPoints+" hp="+moves.get(m).homePosPoints+" %="+moves.get(m).chanceToBeOut);  
                   
               }  
                           
                                 
                
               return moves.get(0);     
           
            
     
        }
        else
        {
            Log.e("getBestMove","Нет доступных ходов");
            return null;
        }
        
       
        
    }
    
    
   
    
    /**
     * Appends move unless an element equal by Move.equals is already present; the linear scan
     * makes filling a list of n moves cost about n squared comparisons.
     */
    private static void addMove(ArrayList<Move> array, Move move)
    {
        for(int i=0;i<array.size();i++)
            if(array.get(i).equals(move))
                return;
        array.add(move);
            
         
        
    }

    
    
    /**
     * Builds the Move that enters one checker from the bar with dice, or returns null when the
     * entry point holds two or more opposing checkers. White enters at point 25-dice (index
     * 24-dice) and black at point dice (index dice-1); a die of 3 puts white on 22 and black on 3.
     * When oldmove is given, its history is carried over and its dices is added. Own bar count
     * drops by one, and a lone opposing checker on the entry point is hit.
     */
    private static Move tryOutFromBar(Move oldmove,int [] cellsWhite, int[] cellsBlack, int currentColor, int dice, int barWhites, int barBlacks)
    {
        Move move = null;
        
        if(currentColor==0)
        {
            if (cellsBlack[24-dice]<=1)
            {
                move = new Move();
                move.color = currentColor;
                move.setWhite(cellsWhite);
                move.setBlack(cellsBlack);
                move.dice = dice;
                move.dices = dice;
                move.cellfrom = 0;
                move.cellto = 25-dice;
                if(oldmove!=null)
                {
                    for(int f=0;f<oldmove.cellsfrom.size();f++)
                        move.cellsfrom.add(oldmove.cellsfrom.get(f));
                    for(int f=0;f<oldmove.cellsto.size();f++)
                        move.cellsto.add(oldmove.cellsto.get(f));
                    move.dices += oldmove.dices;
                    for(int f=0;f<oldmove.eaten.size();f++)
                        move.eaten.add(oldmove.eaten.get(f));
                }
                move.cellsfrom.add(move.cellfrom);
                move.cellsto.add(move.cellto);
                
                move.barwhites = barWhites-1;
                move.barblacks = barBlacks;

                move.whitecells[move.cellto-1]++; 
                if(move.blackcells[move.cellto-1]==1)
                {
                    move.blackcells[move.cellto-1]=0;
                    move.barblacks++;
                    move.eaten.add(move.cellto);
                    
                }    

            }
        }
        else
            if (cellsWhite[dice-1]<=1)
            {
                move = new Move();
                move.color = currentColor;
                move.setWhite(cellsWhite);
                move.setBlack(cellsBlack);
                move.dice = dice;
                move.dices = dice;
                move.cellfrom = 0;
                move.cellto = dice;
                if(oldmove!=null)
                {
                   for(int f=0;f<oldmove.cellsfrom.size();f++)
                        move.cellsfrom.add(oldmove.cellsfrom.get(f));
                    for(int f=0;f<oldmove.cellsto.size();f++)
                       move.cellsto.add(oldmove.cellsto.get(f));
                    move.dices += oldmove.dices;
                    for(int f=0;f<oldmove.eaten.size();f++)
                        move.eaten.add(oldmove.eaten.get(f));
                }
                move.cellsfrom.add(move.cellfrom);
                move.cellsto.add(move.cellto);
                
                move.barwhites = barWhites;
                move.barblacks = barBlacks-1;


                move.blackcells[move.cellto-1]++;
                if(move.whitecells[move.cellto-1]==1)
                {
                    move.whitecells[move.cellto-1]=0;
                    move.barwhites++;
                    move.eaten.add(move.cellto);
                }   

            }
        
        return move;
    }    
    
   
}
