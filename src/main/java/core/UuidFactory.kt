package core

import javax.inject.Inject

/** Makes ids for things the app creates. */
class UuidFactory @Inject constructor()
