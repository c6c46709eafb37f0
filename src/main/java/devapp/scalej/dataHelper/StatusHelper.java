/*
 * Turns call and SMS counts into a randomly chosen status index, maps an index to a label from the
 * statuses string array, and groups an index into one of six graph levels. The index from get is
 * what getStatus and getGraph expect, so the array's size must cover the largest index get can
 * return.
 */
package devapp.scalej.dataHelper;

import android.content.Context;

import devapp.scalej.R;

import java.util.Random;

/**
 *
 * Класс содержит метод(и) необходимые для определения статуса по набранному количеству баллов
 */

public class StatusHelper {
    
    /**
     * Reloaded from resources on each getStatus call with an index other than -1, so it holds the
     * most recently loaded array.
     */
    public static String[] statuses;
    
    /**
     * Both bounds are inclusive: random(4, 6) draws nextInt(3) + 4, giving 4, 5 or 6. A new Random
     * is created on each call.
     */
    private static int random(int min, int max) {
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Sums the two counts and draws from the band that sum falls in: a sum of 12 gives 7 to 10, a
     * sum of 20 gives 11 to 15, and anything above 27 gives 16 to 25. Sums 11 to 14 and 15 to 17
     * draw from the same 7 to 10 band.
     */
    public static int get(int call, int sms) {
        
        int count = -1;
        
        int count_ball = call + sms;
        
        if (count_ball <= 3) {
            count = random(0, 3);
        } else if (count_ball > 3 && count_ball <= 10) {
            count = random(4, 6);
        } else if (count_ball > 10 && count_ball <= 14) {
            count = random(7, 10);
        } else if (count_ball > 14 && count_ball <= 17) {
            count = random(7, 10);
        } else if (count_ball > 17 && count_ball <= 27) {
            count = random(11, 15);
        } else if (count_ball > 27) {
            count = random(16, 25);
        }
        
        return count;
    }
    
    public static String getStatus(Context context, int count) {
        String status;
        
        // -1 gives an empty label without loading resources; any other count indexes the array
        // directly, so index 25 needs an array of at least 26 entries.
        if (count == -1) {
            status = "";
        } else {
            statuses = context.getResources().getStringArray(R.array.statuses);
            status = statuses[count];
        }
        return status;
    }
    
    public static int getGraph(int count) {
        int status;
        
        // Integer division makes this a ceiling of count / 5: 0 gives 0, 1 to 5 give 1, 6 to 10
        // give 2, up to 21 to 25 giving 5. Larger values reach default and also give 5, and -1
        // gives 3 / 5 = 0.
        switch ((count + 4) / 5) {
            
            case 0:
                status = 0;
                break;
            case 1:
                status = 1;
                break;
            case 2:
                status = 2;
                break;
            case 3:
                status = 3;
                break;
            case 4:
                status = 4;
                break;
            case 5:
                status = 5;
                break;
            default:
                status = 5;
                break;
        }
        
        return status;
    }
    
}
