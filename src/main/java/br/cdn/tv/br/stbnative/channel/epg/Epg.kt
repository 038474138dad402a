/*
 * Holds one channel's program list with a cursor index; next and prev move it but never past
 * either end.
 */
package br.cdn.tv.br.stbnative.channel.epg

data class Epg(val channelId: Int, val programsList: List<Program>, var currentProgram:Int) {
    fun nextProgram(){
        if(currentProgram < programsList.size - 1){
            currentProgram++
        }
    }
    fun prevProgram(){
        if(currentProgram > 0){
            currentProgram--
        }
    }
}
