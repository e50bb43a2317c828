/**
 * This class performs Neural-Net (Kohonen) color quantization.
 */ 
final class ColorQuantizer
{
    /*source pixels, r, g, b bytes*/
    private byte[]pixels;
    
    /*number of source bytes*/
    private int pixelCount;
    
    
    /**
     * sampling factor: about one in every sampleFactor pixels is used for learning.
     */
    private int sampleFactor;
    
    /**
     * Set by learn to 30 + (sampleFactor - 1) / 3, and alpha loses alpha / decayInterval at each
     * decay step, so a sampleFactor of 10 gives 33 and a loss of about 3% per step.
     */
    private int decayInterval;
    
    /**
     * Holds 256 neurons of four ints each. Slots 0 to 2 are red, green and blue at 16 times byte
     * scale during learning (0 to 4080). Slot 3 is the position that unbiasNetwork records before
     * buildIndex reorders the rows' contents.
     */
    private int neurons[][];
    
    /**
     * green value index into the sorted neurons
     */
    private int colorIndex[] = new int[256];
    
    /**
     * Each sample, every neuron's frequency loses frequency >> betaShift (a 1/1024 share), and the
     * unbiased winner then gains beta.
     */
    private final static int beta = 64;
    private final static int betaShift = 10;
    /**
     * Read as bias >> biasShift and subtracted from a neuron's distance. The unbiased winner loses
     * betaGamma (65536), so after one win its biased distance is its plain distance plus 16.
     */
    private int bias[] = new int[256];
    private final static int biasShift = 12;
    
    
    private final static int initialRadiusMagnitude = 11;
    /**
     * 1 << 11 = 2048, and shifted right by radiusDecayShift it gives a starting neighbourhood of
     * 32, which fits the 32 slots of radiusWeights.
     */
    private final static int initialRadius = 1 << initialRadiusMagnitude;
    private final static int radiusDecay = 30;
    private final static int radiusDecayShift = 6;
    
    private final static int initialAlphaMagnitude = 10;
    /**
     * 1024 is also the divisor when moving the winner, so at full alpha the winner is pulled fully
     * onto the sample.
     */
    private final static int initialAlpha = 1 << initialAlphaMagnitude;
    
    /**
     * Starts at 256, so frequency >> 10 stays 0 and nothing decays until a neuron reaches 1024,
     * which takes 12 wins of beta (256 + 12 * 64).
     */
    private final static int neuronInitialFrequency = 1 << 8;
    
    private int[] frequency = new int[256];
    /**
     * radiusWeights[d] is the pull on a neighbour d places from the winner, recomputed whenever
     * alpha and rad shrink.
     */
    private int[] radiusWeights = new int[32];
    
    /**
     * construct
     * @param pix src pixels
     * @param count number of source bytes
     * @param saplingFactor sampling factor
     */
    public ColorQuantizer(byte[] pix, int count, int saplingFactor){
        pixels = pix;
        pixelCount = count;
        sampleFactor = saplingFactor;              
        neurons = new int[256][];
        
        for(int i = 0; i < 256; i++) {
            neurons[i] = new int[4];
            // Spreads the neurons along the grey diagonal: (i << 12) / 256 equals i * 16, so
            // neuron 0 starts at 0 and neuron 255 at 4080 on every channel, matching samples that
            // learn scales by << 4.
            int l2 = (i << 12) / 256;
            neurons[i][0] = neurons[i][1] = neurons[i][2] = l2;
            this.frequency[i] = neuronInitialFrequency;
            this.bias[i] = 0;
        }        
    }
    
    /**
     * get a 256*3(R,G,B) color map from built neural net weights.
     * 
     * @return array of 256*3 bytes  (the result color map will sorted by neurons[i][3]).
     */
    public final byte[] getColormap(){
        byte[] colormap = new byte[256*3];
        int[] index = new int[256];
        // Inverts slot 3, so index[original] = current row and the colormap comes out in the order
        // unbiasNetwork recorded even after buildIndex sorted the rows; call it after
        // unbiasNetwork.
        for(int i=0; i < 256; i++) index[neurons[i][3]] = i;
        int k = 0;
        for(int i=0; i<256; i++) {
            int j = index[i];
            // After unbiasNetwork the channels are in 0..255, so the cast keeps the value, though
            // bytes above 127 read back negative unless masked with 0xff.
            colormap[k++] = (byte) (neurons[j][0]);
            colormap[k++] = (byte) (neurons[j][1]);
            colormap[k++] = (byte) (neurons[j][2]);
        }
        return colormap;
    }
    
    /**
     * build a lookup index
     */
    public final void buildIndex(){
        // Selection-sorts the rows by green (slot 1), then fills colorIndex with a starting row
        // for each green value 0..255 for indexOf; it expects unbiasNetwork to have run so greens
        // fit that range.
        int previousCol = 0;
        int startpos = 0;
        int i = 0;
        int j = 0;
        
        for(i=0; i<256; i++) {
            int[] p = neurons[i];
            int smallest = i;
            int smallval = p[1];   // index on g
            
            for(j = i + 1; j < 256; j++){
                int[] q = neurons[j];
                if(q[1] < smallval) {
                    smallest = j;
                    smallval = q[1];
                }
            }
            
            int[] curr = neurons[smallest];
            
            // Swaps the contents of all four slots, so slot 3 travels with its colour and indexOf
            // can still report the recorded index.
            if(i != smallest) {
                int s = curr[0];
                curr[0] = p[0];
                p[0] = s;
                
                s =  curr[1];
                curr[1] = p[1];
                p[1] =  s;
                
                s =  curr[2];
                curr[2] = p[2];
                p[2] =  s;
                
                s =  curr[3];
                curr[3] = p[3];
                p[3] =  s;               
            }
            
            /* index on g  neuron[1]*/
            if(smallval != previousCol) {
                // Closes the run of rows whose green is previousCol (rows startpos to i - 1),
                // pointing it near the run's middle. Example: for greens 0, 0, 5, at i = 2
                // colorIndex[0] = (0 + 2) >> 1 = 1, and greens 1 to 4, which no neuron has, point
                // to row 2.
                colorIndex[previousCol] = (startpos + i) >> 1;
                
                for(j = previousCol + 1; j < smallval; j++) {
                    colorIndex[j] = i;
                }
                previousCol = smallval;
                startpos =  i;
            }
            
        }
        
        // The last run ends at row 255, and every green above the largest one present points at
        // row 255.
        colorIndex[previousCol] = (startpos + 255) >> 1;
        
        for(j = previousCol + 1; j < 256; j++){
            colorIndex[j] = 255;
        }
        
    }
    
    /**
     * build  net weights
     */
    public final void learn(){
        
        int length = pixelCount;
        
        // Fewer than 503 pixels (1509 bytes) means every pixel is used in order, 3 bytes at a
        // time.
        if (pixelCount < (3 * 503)){
            sampleFactor = 1;
        }
        
        
        decayInterval = 30 + (sampleFactor-1)/3;
        
        /*src image*/
        byte[] src = pixels;
        
        /*src index*/
        int i = 0; 
        
        int n;
        int radius, alpha, rad;
        
        // Gives the number of samples taken. For example, 30000 bytes with sampleFactor 10 gives
        // 1000 samples, and step = 10 makes alpha and radius decay every 10 samples.
        int delta = (pixelCount / (3 * sampleFactor));
        
        int step = (delta / 100);
        
        radius = initialRadius;
        alpha = initialAlpha;
        rad = radius >> radiusDecayShift;
        
        // With rad 32 and alpha 1024, slot 0 gets 1024 * 256 = 262144, equal to alphaRadBias, and
        // slot 1 gets 1024 * 255, so the nearest neighbours start almost fully pulled.
        for(n = 0; n < rad; n++)     
            radiusWeights[n] = alpha * (((rad * rad - n * n) << 8) / (rad * rad));
        
        int sourceStep;
        
        /*choose a sourceStep defftly */
        if (pixelCount < (3 * 503)){ 
            // sourceStep is always a multiple of 3, so each read starts on a red byte. The large
            // step is 499, 491 or 487 pixels, whichever comes first in that order whose count does
            // not divide pixelCount, and otherwise 503.
            sourceStep = 3; 
        }
        else if ((pixelCount % 499) != 0){  
            sourceStep = 3 * 499;
        }
        else if ((pixelCount % 491) != 0 ){
            sourceStep = 3 * 491;
        }
        else if ((pixelCount % 487) != 0) {
            sourceStep = 3 * 487; 
        }
        else {
            sourceStep = 3 * 503;
        }
        
        i = 0;
        
        /*number of sampled pixels*/
        int sampled = 0;
        
        // Each sample's bytes are scaled by 16 to the neuron scale, so 255 becomes 4080.
        while(sampled < delta) {
            // Zi = (ri,gi ,bi)
            int red = (src[i] & 0xff) << 4;
            int green = (src[i + 1] & 0xff) << 4;
            int blue = (src[i + 2] & 0xff) << 4;
            
            // One pass over all 256 neurons finds the closest neuron by Manhattan distance
            // (bestpos) and the closest after subtracting bias (bestbiaspos), and ages every
            // neuron's frequency and bias.
            int bestd = Integer.MAX_VALUE; // unbiased distance
            int bestbiasdist = Integer.MAX_VALUE; 
            int bestpos = -1; //index of best
            int bestbiaspos = -1; //index of best biased distance
            
            
            //find winner
            for(int j = 0; j<256; j++) {
                int biasdist = 0; 
                int dist = 0;
                int[] q = neurons[j];
                
                dist = q[0] - red;
                if(dist < 0) dist = -dist;
                
                int a = q[1] - green;          
                if(a < 0) a = -a;
                
                dist += a;
                a = q[2] - blue;
                
                if(a < 0) a = -a;
                
                dist += a;
                
                if(dist < bestd){
                    bestd = dist;
                    bestpos = j;
                }
                
                biasdist = dist - (bias[j] >> biasShift);
                
                if(biasdist < bestbiasdist){
                    bestbiasdist = biasdist;
                    bestbiaspos = j;
                }
                
                int betafreq = (frequency[j] >> betaShift);
                
                frequency[j] -= betafreq;
                bias[j] += (betafreq << gammaShift);
            }//for ends
            
            // Only the unbiased winner has its frequency raised and its bias lowered, while only
            // the biased winner is moved below, and the two can differ.
            frequency[bestpos] += beta;
            bias[bestpos] -= betaGamma;
            
            //move the winner
            int[] q = neurons[bestbiaspos];
            // Moves the winner by alpha / 1024 of its gap. At alpha 1024, q[0] = 1000 and red =
            // 2000 give 1000 - (-1000) = 2000, landing on the sample.
            q[0] -= (alpha * (q[0] - red)) / initialAlpha;          
            q[1] -= (alpha * (q[1] - green)) / initialAlpha;
            q[2] -= (alpha * (q[2] - blue)) / initialAlpha;
            
            //move the neighbours closer
            if(rad != 0) {     
                // lo and hi are exclusive bounds clamped to -1 and 256, so the walk touches rows 0
                // to 255 at most, up to rad - 1 places on each side.
                int lo = bestbiaspos - rad;
                if(lo < -1) lo = -1;
                
                int hi = bestbiaspos + rad;
                if(hi > 256) hi = 256;
                
                int j = bestbiaspos + 1;
                int k = bestbiaspos - 1;
                int i1 = 1;
                
                // Walks outward on both sides at once, and i1 is the distance from the winner, so
                // rows at equal distance share one weight.
                while((j < hi) || (k > lo)){
                    //alpha * (rad^2 - i1*i1)/rad*rad  
                    int weight = radiusWeights[i1++];
                    
                    if(j < hi) {
                        q = neurons[j++];
                        try {
                            // Pulls by weight / alphaRadBias of the gap; with the slot-1 weight
                            // 261120 that is 261120 / 262144, just under the whole gap.
                            q[0] -= (weight * (q[0] - red)) / 
                                alphaRadBias;
                            q[1] -= (weight * (q[1] - green)) / 
                                alphaRadBias;
                            q[2] -= (weight * (q[2] - blue)) / 
                                alphaRadBias;
                        } 
                        catch(Exception e){
                            
                        }
                    }
                    
                    if(k > lo) {
                        q = neurons[k--];
                        
                        try {
                            q[0] -= (weight * (q[0] - red)) / 
                                alphaRadBias;
                            q[1] -= (weight * (q[1] - green)) / 
                                alphaRadBias;
                            q[2] -= (weight * (q[2] - blue)) / 
                                alphaRadBias;
                        }
                        catch(Exception e){
                        }
                    }
                }
            }
            
            i += sourceStep;
            
            // One subtraction is enough to wrap back, since sourceStep is 3 below 1509 bytes and
            // at most 1509 otherwise.
            if (i >= length) {
                i -= pixelCount;
            }
            
            sampled++;
            
            //decrease alpha and radius
            
            if(step == 0 ) step = 1;
            // Every step samples, alpha drops by 1/decayInterval and radius by 1/30; for example,
            // radius 2048 becomes 1980 and rad becomes 1980 >> 6 = 30.
            if((sampled % step) == 0){
                alpha -= alpha / decayInterval;
                radius -= radius / radiusDecay;
                
                rad = (radius >> radiusDecayShift);
                
                // A rad of 1 would reach no neighbour, so it becomes 0 and the neighbour update
                // stops; radius never grows, so it stays off.
                if(rad <= 1) rad = 0;
                
                for(int j=0; j<rad; j++){
                    //alpha * ((rad^2 - j^2)/rad*rad
                    radiusWeights[j] = alpha * (((rad * rad - j * j) << 8) / (rad * rad));
                }
                
            }
        }//while ends
    }
    
    
    
    /**
     * Search for the neuron closest to the given r, g, b values
     * @return the original index of the closest neuron
     */
    public final int indexOf(int red, int green, int blue ){
        // 1000 exceeds the largest Manhattan distance 3 * 255 = 765, so the first row examined
        // always becomes the best. This requires buildIndex to have run.
        int bestd = 1000;
        int best = -1;
        int i = colorIndex[green]; // index on g
        int j = i - 1; // start at colorIndex[g] and work outwards
        
        // Searches up from colorIndex[green] and down from the row below it in turn. Rows are
        // sorted by green, so once a row's green gap alone reaches bestd, no row further that way
        // can do better and that side stops.
        while(i < 256 || j >= 0) {
            if(i < 256) {
                int[] p = neurons[i];
                                
                int dist = p[1] - green;
                if(dist >= bestd) {
                    i = 256;
                    /* stop iter */
                }
                else { 
                    i++;
                    if(dist < 0) dist = -dist;
                    
                    int a = p[0] - red; 
                    if(a < 0) a = -a;
                    
                    dist += a;
                    // Adds the channels one at a time and drops the row as soon as the partial sum
                    // reaches bestd.
                    if(dist < bestd) {
                        a = p[2] - blue; 
                        if(a < 0) a = -a;
                        
                        dist += a;
                        if(dist < bestd) {
                            bestd = dist;
                            best = p[3];                          
                        }
                    }
                }
            }
            
            if(j >= 0) {
                int[] p = neurons[j];
                
                int dist = green - p[1]; /* inx key */
                if(dist >= bestd) {
                    j = -1; 
                    /* stop iter */
                }
                else { 
                    j--;
                    if(dist < 0) dist = -dist;
                    
                    int a = p[0] - red; 
                    if(a < 0) a = -a;
                    
                    dist += a;
                    if(dist < bestd) {
                        a = p[2] - blue; 
                        if(a < 0) a = -a;
                        
                        dist += a;
                        if(dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        
        // Returns slot 3, which is the entry's position in getColormap's output.
        return best;
    }
    
    
    /*
     * Shifts the neuron colors back to 8 bits and records each neuron's index.
     */
    public final void unbiasNetwork(){
        for(int i = 0; i < 256; i++){
            // Undoes the 16 times scale of learning, so 4080 >> 4 = 255.
            neurons[i][0] >>= 4;
            neurons[i][1] >>= 4;
            neurons[i][2] >>= 4;
            // Must run before buildIndex reorders the rows, because getColormap and indexOf rely
            // on this recorded index.
            neurons[i][3] = i; //record colors form original order
        } 
    }
    
    /**
     * Each sample, every neuron's bias grows by (frequency >> 10) << gammaShift.
     */
    private final static int gammaShift = 10; //gamma = 1024
    /**
     * Equals beta << gammaShift, that is 64 * 1024.
     */
    private final static int betaGamma = 1 << 16;
    /**
     * Equals initialAlpha << 8, the value of radiusWeights[0] at full alpha, so a weight that size
     * moves a neighbour by its whole gap.
     */
    private final static int alphaRadBias = 1 << 18;
}
