/*
 * Keeps the whole backgammon board as static state shared by the game: checker counts per cell for
 * each color, bar and borne-off counts, the side to move, and a snapshot for undoing an attempt.
 * White moves from high cells to low and bears off from cells 1..6, with its bar treated as cell
 * 25. Black moves from low to high and bears off from 19..24, with its bar treated as cell 0. Move
 * checks run from isAnyMoveAvaible to the per-target checks and then to the per-source checks, all
 * reading the same arrays. Call backupArrays before a move so that wasmove and restoreFromBackup
 * compare against, or return to, that snapshot.
 */
package org.zalvario.games.backgammon;

import java.util.ArrayList;

public class Desc {
	/**
	 * Every method here converts a cell number to an index by subtracting one, so cell 1 is index
	 * 0 and cell 24 is index 23.
	 */
	public static int[] cellsCountWhite = new int[24]; // количество фишек в ячейках 1..24 (индекс = номер ячейки - 1)
	public static int[] cellsCountBlack = new int[24];
	public final static int WHITE=0;
	public final static int BLACK=1;
	/**
	 * Selects which side's rules isAllFishkaInHouse, avaibleFromHome, getDelta and isCellEaten
	 * apply; this class reads it but never changes it.
	 */
	public static int currentColor=WHITE;
	
	public static int fishkasFromHead=1;
	/*
	 * Белые и черные на баре
	 */
	
	public static int  barWhites = 0, barBlackes = 0; 
	
	/**
	 * для сохранения текущего массива если был сделан неудачный ход
	 */
 	public static int[] tempWhites = new int[24];
 	public static int[] tempBlacks = new int[24];
 	public static int tempWhiteOut;
 	public static int countWhiteOut; // количество выведенных белых фишек
 	public static int tempBlackOut;
 	public static int countBlackOut; // количество выведенных черных фишек
 	public static int tempWhiteBar;
 	public static int tempBlackBar;
 	
    /**
     * Cell numbers consulted by isCellEaten; in this class they are only cleared, by
     * restoreFromBackup.
     */
    public static ArrayList<Integer> eaten_cells = new ArrayList<Integer>();
 	
 	
 	/**
 	 * Copies the cells, bar and borne-off counts into the temp fields; eaten_cells is not part of
 	 * the snapshot.
 	 */
 	public static void backupArrays(){
 		for (int i=0;i<24;i++){
 			tempWhites[i] = cellsCountWhite[i];
 			tempBlacks[i] = cellsCountBlack[i]; 			
 		}
 		tempWhiteOut = countWhiteOut;
 		tempBlackOut = countBlackOut;
 		tempWhiteBar = barWhites;
 		tempBlackBar = barBlackes;
 	}
 	
 	/**
 	 * Compares only the two 24-cell arrays with the snapshot; bar and borne-off counts are not
 	 * compared.
 	 */
 	public static boolean wasmove(){
 		for (int i=0;i<24;i++){
 			if (cellsCountWhite[i] != tempWhites[i]) return true;
 			if (cellsCountBlack[i] != tempBlacks[i]) return true;
 		}
 		return false;
 	}
 	
 	/**
 	 * Besides returning to the backupArrays snapshot, it clears eaten_cells and sets
 	 * AnimatedFishka.isFishka false, so isCellEaten and the pip counters stop accounting for a
 	 * checker in flight.
 	 */
 	public static void restoreFromBackup(){
 		for (int i=0;i<24;i++){
 			cellsCountWhite[i] = tempWhites[i];
 			cellsCountBlack[i] = tempBlacks[i]; 			
 		}
 		countWhiteOut = tempWhiteOut;
 		countBlackOut = tempBlackOut;
 		barWhites = tempWhiteBar;
 		barBlackes = tempBlackBar;
 		
 		eaten_cells.clear();
 		AnimatedFishka.isFishka = false;
 	}
	
	/**
	 * Each side gets 15 checkers: white has 2 on cell 24, 5 on 13, 3 on 8 and 5 on 6, and black
	 * mirrors this with 2 on 1, 5 on 12, 3 on 17 and 5 on 19. currentColor and eaten_cells are
	 * left as they are.
	 */
	public static void newGame(){
		for (int i=0;i<24;i++){
			cellsCountWhite[i] = 0;
			cellsCountBlack[i] = 0;
		}

		cellsCountWhite[23] = 2;
		cellsCountWhite[22] = 0;
		cellsCountWhite[12] = 5;
		cellsCountWhite[7] 	= 3; 
		cellsCountWhite[5] 	= 5;		
		
		
		cellsCountBlack[0] = 2;
		cellsCountBlack[11] = 5;
		cellsCountBlack[16] = 3; 
		cellsCountBlack[18] = 5;	
		
		barWhites=0; barBlackes = 0; // в начале в баре фишек нет 
		countWhiteOut =0; countBlackOut = 0; // на выброс еще ничего не было
	}
	
	public static int getBlackCount()
	{
		int count=0;
		for (int i = 0; i < 24; i++)
			count += cellsCountBlack[i];
		
		return count;
	}
	
	public static int getCountWhite()
	{
		int count=0;
		for (int i=0;i<24;i++) count+=cellsCountWhite[i];
		return count;
	}

/////////////////////////////////////////ПРОВЕРКА доступности хода
	
	public static boolean isCellAvailableForWhite(int argcellTo, int[] dice){

		// argcellTo must be 1..24, or this index is out of range. A point with two or more black
		// checkers blocks white, but a single black checker does not.
		if (cellsCountBlack[argcellTo-1] > 1) // заблочена - там больше одной черной
		    return false;
		
		// While white has checkers on the bar, only an entry move counts: the target must be 25
		// minus one die, so a die of 3 gives cell 22.
		if (barWhites > 0) {
            if (argcellTo < 19)
                return false;
            else
                for (int i = 0; i < dice.length; i++) {
                    if (argcellTo ==  (25 - dice[i])) return true;
                }
            return false;
        }
		
		// Otherwise the result is true as soon as any cell holding a white checker can reach the
		// target.
		for (int i=1;i<=24;i++){
			if (cellsCountWhite[i-1] > 0)
			if ( avaibleCellsWhite(i, argcellTo, dice))
				return true;
		}
		
		return false;
	}
	

	
    public static boolean isCellAvailableForBlack(int argcellTo, int[] dice){

	    if (cellsCountWhite[argcellTo-1] > 1) // заблочена - там больше одной белой
	        return false;
                
	    // While black has checkers on the bar, the target must equal one die, so entry lands only
	    // on cells 1..6.
	    if (barBlackes > 0) {
	        if (argcellTo > 6)
	            return false;
	        else
	            for (int i = 0; i < dice.length; i++) {
	                if (argcellTo ==  dice[i]) return true;
	            }
	        return false;
	    } 
	    
	    for (int i = 1; i <= 24; i++){
	        if (cellsCountBlack[i-1] > 0)
	        if ( avaibleCellsBlack(i, argcellTo, dice))
	                return true;
	    }
	        
	    return false;
	}
	
	
	/**
	 * Функция возвращает, можно ли перепрыгнуть фишку на ячейку
	 * @param argcellfrom - с какой ячейки прыгает (0 - с бара)
	 * @param cellto - куда хочет прыгнуть
	 * @param dices - значения кубиков
	 * @return true если можно прыгнуть
	 */
	public static boolean avaibleCellsWhite(int argcellfrom, int cellto, int[] dices){
	  	
	    // A checker on the board may not move while a white checker is on the bar; argcellfrom 0
	    // is the bar itself.
	    if (argcellfrom > 0 && barWhites > 0)
	        return false;
	    
		if (isCellEaten(argcellfrom)) return false;
		
		// Any index outside 0..23 below ends in the catch and returns false, including reads of
		// dices[2] or dices[3] when fewer dice were passed.
		try {
			// фишка с бара (0) для белых считается с ячейки 25
			int cellfrom = argcellfrom;
			if (argcellfrom == 0) 
				cellfrom=25;
			
			// White moves toward lower cells, so a forward move has a positive delta; a backward
			// target gives a negative delta that no positive die matches.
			int delta=cellfrom-cellto;
	 		
			if (delta==0)	
				return false;
			
			if (cellsCountBlack[cellto-1] > 1) // заблочена - там больше одной черной
				return false;

	        for (int i=0; i<dices.length; i++){
	            if (delta==dices[i])
	                return true;
	        }
	        	
	        if (argcellfrom == 0) return false; // с бара сумму кубиков не считаем
			
			// The checker can stop after either die, so a two-die move is refused only when both
			// intermediate cells hold black. Example: from 13 with dice 3 and 5, delta is 8 and
			// the intermediate cells are 10 and 8.
			if (dices[0]+dices[1] == delta) 		// a+b==delta
			{
				if (	cellsCountBlack[cellfrom-dices[0]-1]>0
					&&	cellsCountBlack[cellfrom-dices[1]-1]>0)
					return false;
				else
					return true;
			}
			
			// Three- and four-die sums step from the source by dices[0], then dices[1], then
			// dices[2], and every intermediate cell must be free of black.
			if (dices[0]+dices[1]+dices[2]
			    == delta) 		// a+b+c==delta
			{
				if (	cellsCountBlack[cellfrom-dices[0]-1]>0
						||	cellsCountBlack[cellfrom-dices[0]-dices[1]-1]>0)
						return false;
					else
						return true;
			}
		
			if (dices[0]+dices[1]+dices[2]+dices[3] == delta) 		// a+b+c+d==delta
			{
				if (	cellsCountBlack[cellfrom-dices[0]-1]>0
						||	cellsCountBlack[cellfrom-dices[0]-dices[1]-1]>0
						|| cellsCountBlack[cellfrom-dices[0]-dices[1]-dices[2]-1]>0)
						return false;
					else
						return true;
			}
			
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}
	
	/**
	 * Можно ли черной фишке прыгнуть с ячейки на другую.
	 * 
	 * @param cellfrom - с какой ячейки хотим прыгнуть (0 - с бара)
	 * @param cellto - в какую ячейку хотим прыгнуть 
	 * @param dices - кубики
	 * @return boolean / true если можно прыгнуть	 
	 */
	public static boolean avaibleCellsBlack(int cellfrom, int cellto, int[] dices){
	    
	    if (cellfrom > 0 && barBlackes > 0)
                return false;
		
		if (isCellEaten(cellfrom)) return false;
		
		// Black moves toward higher cells. From the bar cellfrom is 0, so a die of 4 enters on
		// cell 4.
		int delta=cellto-cellfrom;
		
		if (delta==0)	return false;
		
		if (cellsCountWhite[cellto-1] > 1) // заблочена 
			return false;
 
        for (int i=0; i<dices.length; i++) {
            if (delta==dices[i])
                return true;
        }
 
       if (cellfrom==0) return false; // с бара сумму кубиков не считаем
         
		// The rules mirror the white version, with intermediate cells at cellfrom plus the dice.
		// There is no catch here, so when the earlier checks miss, dices must hold at least four
		// entries and every computed cell must lie within 1..24.
		if (dices[0]+dices[1] == delta)
		{
			if (	cellsCountWhite[dices[0]+cellfrom-1]>0
				&&	cellsCountWhite[dices[1]+cellfrom-1]>0)
				return false;
		   	else
				return true;
		}
		
		
		if (dices[0]+dices[1]+dices[2] == delta){
			
			if (cellsCountWhite[dices[0]+cellfrom-1]>0
					||  cellsCountWhite[dices[0]+cellfrom+dices[1] -1]>0)
					return false;
				else
					return true;
		 
		}
		
		if (dices[0]+dices[1]+dices[2]+dices[3] == delta) 		// a+b+c+d==delta
		{
			if (	cellsCountWhite[dices[0]+cellfrom-1]>0 	 
					||  cellsCountWhite[dices[1]+dices[0]+cellfrom-1]>0
					||  cellsCountWhite[dices[0]+cellfrom+dices[1]+dices[2]-1]>0)
					return false;
				else
					return true;
		}

		return false;	 
	} 
	
	
	/**
	 *  разница
	 */
	public static int getDelta(int fromCell, int toCell) {
		// Only white's bar is remapped, to 25, because black's bar is already 0; the absolute
		// difference then gives the distance for either side. Example: white from the bar to cell
		// 20 gives 5.
		if (currentColor == WHITE && fromCell == 0){
			fromCell = 25;
		}
		int delta = Math.abs(fromCell - toCell);
		return delta;		
	}
	
	/*
	 * есть ли у текущего игрока хоть один возможный ход
	 */
	public static boolean isAnyMoveAvaible(int[] dices){

		// When all checkers are home, bearing off from any occupied home cell counts as a move,
		// and it is checked before the ordinary targets.
		if (isAllFishkaInHouse()){
			// проверка выхода из дома
			if (currentColor==WHITE){
				for (int i=1;i<7;i++){
					if ( avaibleFromHome(i, dices))
						if (cellsCountWhite[i-1] > 0 ) 
						return true;
				}
			}
			else{
				for (int i=19;i<25;i++){
					if ( avaibleFromHome(i,  dices))
						if (cellsCountBlack[i-1] > 0 )
						return true;
				}
			}
		}
		
		//проверка ходов на ячейки
		if (currentColor==WHITE){
			// White's search returns on the first reachable target 1..24 and never falls through
			// to black's loop.
			for (int i=1;i<=24;i++){ 
				if (isCellAvailableForWhite(i, dices)){
					return true;	
				}
			}
			
			return false;
		}
			
		for (int i = 1; i <= 24; i++){
			if (isCellAvailableForBlack(i, dices)) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Все фишки в доме?
	 * @return true если все фишки текущего игрока в доме и бар пуст
	 */
    public static boolean isAllFishkaInHouse(){
		//проверяем бар
		if (currentColor==WHITE){
			if (barWhites>0) {
				return false;
			}

			// White's home is cells 1..6, so any checker on 7..24 means not all are home.
			for (int i = 7; i <= 24; i++) {
				if (cellsCountWhite[i-1] > 0) {
					return false;
				}
			}

			return true;
		}
		
		if (barBlackes>0) return false;
	 
		// в цикле проверяем все ячейки
		for (int i=1;i<19;i++){
			// Black's home is 19..24, so cells 1..18 must all be empty.
			if (cellsCountBlack[i-1] > 0) return false;	// если в ячейке есть хотя бы одна фишка		
		}
		return true;
	}
    
    /**
     * Runs the same test on arrays and bar counts given by the caller instead of the shared board,
     * still choosing the side by currentColor.
     */
    public static boolean isAllFishkaInHouse( int[] whites,  int[] blacks, int whitebar, int blackbar ){
        //проверяем бар
        if (currentColor==WHITE){
            if (whitebar>0) {
                return false;
            }

            for (int i = 7; i <= 24; i++) {
                if (whites[i-1] > 0) {
                    return false;
                }
            }

            return true;
        }
        
        if (blackbar>0) return false;
     
        // в цикле проверяем все ячейки
        for (int i=1;i<19;i++){
            if (blacks[i-1] > 0) return false;  // если в ячейке есть хотя бы одна фишка     
        }
        return true;
    }

    /*
     * ход из дома
     */

    public static boolean avaibleFromHome(int cellfrom, int[] dices){
        
        if (!isAllFishkaInHouse())
            return false;
        
        if (cellfrom==0)
            return false;
        
        if (isCellEaten(cellfrom)) return false;
        
        // The largest die, used below for bearing off with a die bigger than the distance.
        int maxdice = 0;
        for (int i=0; i<dices.length; i++) 
            if (dices[i] > maxdice)
                maxdice = dices[i];
        
        
        if (currentColor==WHITE){ // белые выводят фишки с ячеек 1..6
            // For white the distance to bear off equals the cell number, so cell 4 needs 4.
            int delta=(cellfrom);
             
            for (int i=0; i<dices.length; i++) {
                if (dices[i]==delta)
                    return true;
            }
            
            if (dices[0]+dices[1] == delta) {
                if (cellsCountBlack[-dices[0]+cellfrom-1]>0  //black
                    &&  cellsCountBlack[-dices[1]+cellfrom-1]>0)
                    return false;
                else
                    return true;
            }
            
            // Three- and four-die sums step by dices[0] only, so these branches treat all the dice
            // as equal.
            if (dices[0]+dices[1]+dices[2] == delta)
            {
                if (cellsCountBlack[-dices[0]+cellfrom-1]>0
                    ||  cellsCountBlack[-2*dices[0]+cellfrom-1]>0
                    )
                    return false;
                else
                    return true;
            } 
            
            if (dices[0]+dices[1]+dices[2]+dices[3] == delta)
            {
                if (cellsCountBlack[-dices[0]+cellfrom-1]>0
                    ||  cellsCountBlack[-2*dices[0]+cellfrom-1]>0
                    ||  cellsCountBlack[-3*dices[0]+cellfrom-1]>0
                    )
                    return false;
                else
                    return true;
            }
            
            
            // A die larger than needed may bear off only from the highest occupied home cell.
            // Example: white on cell 2 with a 5 succeeds only if cells 3..6 hold no white.
            if (maxdice > delta) {
                for (int i = cellfrom+1; i <= 6; i++) {
                    if (cellsCountWhite[i - 1] > 0)
                        return false;
                }
                return true;
            }
            
            return false;
        }
             
        // For black, cell 22 is 3 away from bearing off.
        int delta= 25 - cellfrom;

        for (int i=0; i<dices.length; i++) {
            if (dices[i]==delta)
                return true;
        }

        if (dices[0]+dices[1] == delta) 		//a+b==delta
        {
            if (	cellsCountWhite[dices[0]+cellfrom-1]>0
                &&	cellsCountWhite[dices[1]+cellfrom-1]>0)
                return false;
            else
                return true;
        }


        if (dices[0]+dices[1]+dices[2] == delta){               // a+b+c==delta

            if (cellsCountWhite[dices[0]+cellfrom-1]>0
                ||  cellsCountWhite[dices[0]+cellfrom+dices[1] -1]>0)
                return false;
            else
                return true;

        }
        
        if (dices[0]+dices[1]+dices[2]+dices[3] == delta) 		// a+b+c+d==delta
        {
            if (	cellsCountWhite[dices[0]+cellfrom-1]>0
                ||  cellsCountWhite[dices[0]+cellfrom+dices[1] -1]>0
                ||  cellsCountWhite[dices[0]+cellfrom+dices[1]+dices[2]-1]>0
                )
                return false;
            else
                return true;
        }

        // For black, overshooting needs cells 19 to cellfrom-1, the cells farther from bearing
        // off, to be empty of black.
        if (maxdice > delta)
        {
             for (int i = cellfrom-1; i >= 19; i--) {
             if (cellsCountBlack[i-1] > 0)
             return false;
             }
            return true;
        }
        
        return false;
    }
	
	/*
	 * ход из дома
	 */

	public static boolean avaibleFromHome(int[] whites, int[] blacks, int cellfrom, int dice, int whitebar, int blackbar, ArrayList<Integer> eaten){
		
		// This version tests a single die on arrays given by the caller and checks no dice sums.
		// The eaten test calls Hardbot.isCellEaten with the given list and the moving side's array
		// instead of the shared eaten_cells.
		if (!isAllFishkaInHouse(whites, blacks, whitebar, blackbar))
			return false;
		
		if (currentColor == WHITE){ // белые выводят фишки с ячеек 1..6
			if (!Hardbot.isCellEaten(cellfrom, eaten, whites)) {
				int delta = cellfrom;
			
				if (dice==delta) 
					return true;
			
				// The same overshoot rule applies: no white may sit on a higher home cell than
				// cellfrom.
				if (dice > delta)  {
					for (int i = cellfrom + 1; i <= 6; i++) {
						if (whites[i-1] > 0) return false;
					}
					return true;
				}
		    }
			
			return false;
		}
		
		if (!Hardbot.isCellEaten(cellfrom, eaten, blacks)) {
		int delta = 25 - cellfrom;
		
			if (dice==delta) return true;
		
			if (dice > delta) {
				for (int i=cellfrom-1;i>=19;i--) {
					if (blacks[i-1] > 0) return false; //если в ячейке есть хотя бы одна фишка
				}
				return true;
			}
		}
		
		return false;
	}

	
	/*
	 * получить минимально необходимые кубики для сбора
	 */
	
	public static int getMinDices(int[] dices, int delta){
		
        	// если можем пройти ровно одним кубиком или суммой
        	for (int i = 0; i < dices.length; i++){
        		// An exact hit returns delta itself, whether it comes from one die or from the
        		// running sum of the first two, three or four dice. The sums read dices[2] and
        		// dices[3] whenever a shorter sum misses, so the array needs four entries.
        		if (delta == dices[i]) return delta;
        	}
        
        	if ( (dices[0] + dices[1] == delta) || (dices[0] + dices[1] + dices[2] == delta) ||
				 (dices[0] + dices[1] + dices[2] + dices[3] == delta))
				return delta;
        	
        	// находим наименьший кубик больше delta
        	int min = 100;
        	for (int i = 0; i < dices.length; i++){
        		if (dices[i] > delta && dices[i] < min) min = dices[i]; 
        	}
        	
        	if (min < 100) return min;
        	
        	// иначе берем первую сумму кубиков, покрывающую delta
        	
        	int sum = 0;
        	// Example: dices {3,3,3,3} and delta 5 give no exact match and no die above 5, and the
        	// running sum goes 3 then 6, so 6 is returned.
        	for (int i = 0; i < dices.length; i++ ){
        		sum = sum + dices[i];
        		if (sum >= delta) return sum;
        	}
        	
        	// This is reached only when even the sum of all the dice is below delta.
        	return delta;
	}
	
	
	
	@Override
	public String toString() {
		return "";
	}
	
	/**
	 * Builds the 24 white counts and then the 24 black counts, cell 1 first, as
	 * [w1,...,w24]~[b1,...,b24].
	 */
	public static String toStrings(){
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < 23; i++){
			sb.append(cellsCountWhite[i] + ",");
		}
		sb.append(cellsCountWhite[23] + "]~[");
		for (int i = 0; i < 23; i++){
			sb.append(cellsCountBlack[i] + ",");
		}
		sb.append(cellsCountBlack[23] + "]");
		return sb.toString();
	}
	
	/**
	 * This is white's pip count: a checker on cell n needs n pips and a bar checker needs 25.
	 * Example: two on cell 6 and one on the bar give 12 + 25 = 37.
	 */
	public static int getWhitePointsLeft() {
		int white = 0;
		for (int i = 0; i < cellsCountWhite.length; i++) {
			white += (i + 1) * cellsCountWhite[i];
		}

        // A checker in flight is not in the arrays, so its cell is added back when it is white.
        if(AnimatedFishka.isFishka == true && AnimatedFishka.color == Desc.WHITE)
            white += AnimatedFishka.cell;

        if(MovingFishka.ismoving == true && Desc.currentColor == Desc.WHITE)
            white += MovingFishka.cell;

		return barWhites * 25 + white;
	}
	
	/**
	 * Black's distance from cell n is 25 - n, written as 24 - i for index i, so cell 19 counts 6.
	 */
	public static int getBlackPointsLeft() {
		int black = 0;
		for (int i = 0; i < cellsCountBlack.length; i++) {
			black += (24 - i) * cellsCountBlack[i];
		}

        if(AnimatedFishka.isFishka == true && AnimatedFishka.color == Desc.BLACK)
            black += 25-AnimatedFishka.cell;

        if(MovingFishka.ismoving == true && Desc.currentColor == Desc.BLACK)
            black += 25 - MovingFishka.cell;

		return barBlackes * 25 + black;
	}

    /**
     * Cell 0, the bar, never counts as eaten. Otherwise the result is true only when the cell is
     * listed in eaten_cells and the moving side's count there is 0 while the animated checker sits
     * on that cell, or 1 otherwise.
     */
    public static boolean isCellEaten(int cell) {
        if (cell == 0)
            return false;
        
        for (int i = 0; i < eaten_cells.size(); i++) {
            // Comparing the Integer with the int unboxes it, so values are compared, not
            // references.
            if (eaten_cells.get(i) == cell) {
                if (Desc.currentColor == Desc.WHITE) 
                    return (AnimatedFishka.isFishka && AnimatedFishka.cell == cell ? Desc.cellsCountWhite[cell-1] == 0 : Desc.cellsCountWhite[cell-1] == 1);
                else 
                if (Desc.currentColor == Desc.BLACK) 
                    return (AnimatedFishka.isFishka && AnimatedFishka.cell == cell ? Desc.cellsCountBlack[cell-1] == 0 : Desc.cellsCountBlack[cell-1] == 1);
            }
        }

        return false;
    }
}
