// Stand-in for the ChatVideo backend's data: users, rooms and the app config, kept in memory.
// The JSON shapes follow the app's models (com.dorvenor.chatvideo.model): Usuario, Room, Config.
'use strict';
const crypto = require('crypto');

// Same sentinel the app checks (UsersRoomAdapter) to show its own placeholder instead of a photo.
const GUEST_PIC = 'https://media.example/profiles/guest.png';
const DEFAULT_ROOM_NAME = 'General';

// Thresholds sent to every client with its user (UsuarioConfig.config).
const config = {
  likes_sendPM: 10,
  likes_create_Sala: 50,
  likesVideoCall: 20,
  minVersion: 1044    // the oldest app version (versionCode) still allowed; older ones get the forced update
};

let users;      // id -> user
let byAAID;     // AAID -> user
let rooms;      // id -> room (numberOfUsers is kept by countRoom)
let defaultRoomId;

function newId() {
  return crypto.randomBytes(12).toString('hex');
}

function reset() {
  users = new Map();
  byAAID = new Map();
  rooms = new Map();
  defaultRoomId = createRoom(DEFAULT_ROOM_NAME).id;
}

function createRoom(name) {
  const room = { id: newId(), name, photo: '', numberOfUsers: 0 };
  rooms.set(room.id, room);
  return room;
}

// A guest nickname no other user has: "guest" and six digits.
function guestNickname() {
  let nick;
  do {
    nick = 'guest' + crypto.randomInt(100000, 1000000);
  } while ([...users.values()].some(u => u.nickname === nick));
  return nick;
}

// Finds the user created with this Android id, or creates a guest in the default room.
function findOrCreateByAAID(aaid, country) {
  let user = byAAID.get(aaid);
  if (!user) {
    user = {
      id: newId(),
      AAID: aaid,
      nickname: guestNickname(),
      picURL: GUEST_PIC,
      country: country || '',
      likes: 0,
      colorMessage: '#212121',
      rol: 'user',
      verificado: false,
      silenciado: false,
      silencedUntil: null,
      baneado: false,
      reportado: false,
      reportCount: 0,
      live: false,
      online: false,
      allowCalls: true,
      // Profile settings (PerfilActivity): private messages allowed, total seconds live.
      allowPM: true,
      liveTime: 0,
      roomId: defaultRoomId
    };
    users.set(user.id, user);
    byAAID.set(aaid, user);
  }
  return user;
}

// Users in a room are the online users whose roomId is that room. Returns true if the count changed.
function countRoom(roomId) {
  const room = rooms.get(roomId);
  if (!room) return false;
  let n = 0;
  for (const u of users.values()) if (u.online && u.roomId === roomId) n++;
  const changed = room.numberOfUsers !== n;
  room.numberOfUsers = n;
  return changed;
}

reset();

module.exports = {
  config,
  reset,
  createRoom,
  deleteRoom: id => rooms.delete(id),
  findOrCreateByAAID,
  countRoom,
  getUser: id => users.get(id),
  getRoom: id => rooms.get(id),
  defaultRoom: () => rooms.get(defaultRoomId),
  allUsers: () => [...users.values()],
  allRooms: () => [...rooms.values()]
};
